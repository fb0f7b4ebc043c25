package com.mirafen;

import org.junit.jupiter.api.Test;

class ScratchVTest
{
	@Test
	void scratch() throws Exception
	{
		View view = new View();
		view.setNumber(0, 0, 7);
		view.insertSheets(1, 2);
		System.out.println("count " + view.getNumSheets() + " " + view.getSheetName(0) + "," + view.getSheetName(1) + "," + view.getSheetName(2));
		view.setSheetName(1, "Data");
		view.setSheet(0);
		view.setText(0, 1, "hello");
		view.setFormula(1, 0, "A1*2");
		view.copySheet(0);
		System.out.println("count " + view.getNumSheets() + " names " + view.getSheetName(0) + "," + view.getSheetName(1) + "," + view.getSheetName(2));
		System.out.println("copy " + view.getNumber(1, 0, 0) + " " + view.getText(1, 0, 1) + " " + view.getNumber(1, 1, 0) + " " + view.getFormula(1, 1, 0));
		view.setSheetProtected(0, View.sheetProtectionAllowDefault | View.sheetProtectionAllowChangeUnlocked, "pw");
		try { view.setNumber(0, 0, 9); System.out.println("NOT refused"); } catch (CellException e) { System.out.println("refused " + e.getMessage()); }
		try { view.setSheetProtected(0, false, "bad"); System.out.println("NOT refused"); } catch (CellException e) { System.out.println("refused " + e.getMessage()); }
		System.out.println(view.isSheetProtected(0));
		view.setSheetProtected(0, false, "pw");
		view.setNumber(0, 0, 9);
		System.out.println(view.getNumber(0, 0));
		view.deleteSheets(1, 1);
		System.out.println("count " + view.getNumSheets() + " " + view.getSheet());
		view.moveSheet(2);
		System.out.println("names " + view.getSheetName(0) + "," + view.getSheetName(1) + "," + view.getSheetName(2) + " active " + view.getSheet());
	}
}
