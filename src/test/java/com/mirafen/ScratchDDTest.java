package com.mirafen;

import java.util.Locale;
import org.junit.jupiter.api.Test;

class ScratchDDTest
{
	@Test
	void scratch() throws Exception
	{
		View view = new View(Locale.GERMANY);
		view.insertSheets(1, 1);
		view.setSheetName(1, "My Data");
		view.setNumber(1, 0, 0, 2);
		view.setFormulaLocal(0, 0, "=ROUND(1,5;0)+'My Data'!A1");
		view.setTextAsValue(0, 1, "5.1.2020");
		view.setTextAsValue(0, 2, "5.1.2020 13:30");
		view.setTextAsValue(0, 3, "1,5%");
		System.out.println(view.getFormula(0, 0) + " | " + view.getFormulaLocal(0, 0) + " | " + view.getNumber(0, 0)+ " | " + view.getFormattedText(0, 1)+ " | " + view.getFormattedText(0, 2));
		view.writeXLSX("/tmp/dd/de.xlsx");
		View back = new View(Locale.GERMANY);
		back.readXLSX("/tmp/dd/de.xlsx");
		System.out.println(back.getFormula(0, 0) + " | " + back.getNumber(0, 0) + " | " + back.getFormattedText(0, 1)+ " | " + back.getFormattedText(0, 2)+ " | " + back.getFormattedText(0, 3) + " | " + back.getSheetName(1));
	}
}
