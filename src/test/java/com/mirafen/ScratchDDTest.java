package com.mirafen;

import java.util.Locale;
import org.junit.jupiter.api.Test;

class ScratchDDTest
{
	@Test
	void scratch() throws Exception
	{
		View view = new View(Locale.US);
		view.setText(0, 0, "Apples");
		view.setNumber(0, 1, 2.5);
		view.setText(1, 0, "Apples");
		view.setTextAsValue(1, 1, "1/5/2020");
		view.setFormula(2, 1, "B1*4+SUM(B1:B2)");
		view.setLogical(3, 0, true);
		view.setFormula(3, 1, "1/0");
		view.setText(4, 0, " lead & <tag>");
		view.setNumber(4, 1, 1e-7);
		view.writeXLSX("/tmp/dd/out.xlsx");
		View back = new View(Locale.US);
		back.readXLSX("/tmp/dd/out.xlsx");
		System.out.println("A1=" + back.getText(0, 0) + " B1=" + back.getNumber(0, 1) + " B2=" + back.getFormattedText(1, 1)
			+ " B3f=" + back.getFormula(2, 1) + " B3=" + back.getNumber(2, 1) + " A4=" + back.getType(3,0) + " B4=" + back.getText(3, 1) + " A5=[" + back.getText(4,0) + "] B5=" + back.getNumber(4,1));
	}
}
