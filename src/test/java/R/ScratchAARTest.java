package R;

import org.junit.jupiter.api.Test;
import com.mirafen.View;

class ScratchAARTest
{
	@Test
	void scratch() throws Exception
	{
		View view = new View();
		view.setNumber(0,0,1); view.setText(1,1,"a"); view.setFormula(2,2,"A1*2");
		Worksheet live = view.getSelSheet();
		Worksheet saved = (Worksheet) CopyUtil.clone(live, new ViewContext());
		System.out.println("AA saved " + saved.getNumber(0,0,false) + " " + saved.getCell(1,1) + " book " + (saved.m_book == live.m_book));
		view.setNumber(0,0,2); view.setText(1,1,"b"); view.setNumber(5,5,3);
		System.out.println("AA changed " + view.getNumber(0,0) + " " + view.getText(1,1) + " " + view.getNumber(2,2) + " " + view.getNumber(5,5));
		live.copy(saved, new ViewContext());
		view.recalc();
		System.out.println("AA restored " + view.getNumber(0,0) + " " + view.getText(1,1) + " " + view.getNumber(2,2) + " " + view.getNumber(5,5) + " " + view.getFormula(2,2));
		view.setNumber(0,0,7);
		System.out.println("AA after " + view.getNumber(0,0) + " " + view.getNumber(2,2));
	}
}
