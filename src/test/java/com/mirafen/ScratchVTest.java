package com.mirafen;

import org.junit.jupiter.api.Test;

class ScratchVTest
{
	@Test
	void scratch() throws Exception
	{
		View a = new View();
		a.setNumber(0, 0, 7);
		a.setText(2, 3, "x");
		a.setFormula(1, 0, "A1*2");
		a.setSheetName(0, "Src");
		View b = new View();
		b.insertSheets(1, 1);
		b.CopySheetFromBook(a, 0, 1);
		System.out.println("b " + b.getNumSheets() + " " + b.getSheetName(1) + " " + b.getNumber(1, 0, 0) + " " + b.getText(1, 2, 3) + " " + b.getNumber(1, 1, 0) + " " + b.getFormula(1, 1, 0));
		a.setNumber(0, 0, 8);
		System.out.println("b after a changed " + b.getNumber(1, 0, 0) + " " + b.getNumber(1, 1, 0));
		b.setNumber(1, 0, 0, 100);
		System.out.println("b own " + b.getNumber(1, 1, 0) + " a " + a.getNumber(0, 1, 0));
	}
}
