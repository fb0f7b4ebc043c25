package com.mirafen;

import org.junit.jupiter.api.Test;

class ScratchYTest
{
	@Test
	void sortPath() throws Exception
	{
		View view = new View();
		view.setText(0, 0, "b");
		view.setNumber(1, 0, 3);
		view.setText(2, 0, "a");
		view.setNumber(3, 0, 1);
		try { view.sort(0, 0, 3, 0, true, new int[] { 1 }); } catch (Throwable t) { t.printStackTrace(System.out); }
		for (int r = 0; r < 4; r++) System.out.println("SORT " + view.getText(r, 0) + " " + view.getNumber(r, 0));
	}

	@Test
	void filterPath() throws Exception
	{
		View view = new View();
		view.setText(0, 0, "Name");
		view.setText(0, 1, "N");
		for (int r = 1; r <= 4; r++) { view.setText(r, 0, "x" + r); view.setNumber(r, 1, r); }
		try { view.setSelection(0, 0, 4, 1); view.autoFilter();
			app.filter.DataFilter df = view.getSelSheet().getDataFilter();
			System.out.println("FILTERS " + df.getAutoFilterCount());
			AutoFilter n = df.getAutoFilter(1).getAPI();
			n.setFilter(AutoFilter.Operator.GreaterThan, 1, AutoFilter.Operator.None, 0, true);
			for (int r = 0; r <= 4; r++) System.out.print(view.isRowHidden(r) ? "H" : "v"); System.out.println();
			AutoFilter a = df.getAutoFilter(0).getAPI();
			a.setFilter(AutoFilter.Operator.NotEqual, "x3", AutoFilter.Operator.None, null, true);
			for (int r = 0; r <= 4; r++) System.out.print(view.isRowHidden(r) ? "H" : "v"); System.out.println();
			System.out.println("U " + a.getNumUniqueValues());
			R.ComboBox cb = (R.ComboBox) view.getSelSheet().getDrawingImpl().getShapeImpl(0);
			R.ComboBox.Model m = (R.ComboBox.Model) cb.getModel();
			System.out.print("ITEMS " + m.getNumItems() + " color " + m.getButtonColor() + ":");
			for (int i = 1; i <= m.getNumItems(); i++) System.out.print(" " + m.getItemText(i, true));
			System.out.println();
			R.ComboBox cb1 = (R.ComboBox) view.getSelSheet().getDrawingImpl().getShapeImpl(1);
			System.out.println("COLOR1 " + ((R.ComboBox.Model) cb1.getModel()).getButtonColor());
			view.removeFilter();
			for (int r = 0; r <= 4; r++) System.out.print(view.isRowHidden(r) ? "H" : "v"); System.out.println();
		} catch (Throwable t) { t.printStackTrace(System.out); }
	}

	@Test
	void blanks() throws Exception
	{
		View view = new View();
		view.setText(0, 0, "V");
		view.setNumber(1, 0, 5);
		view.setText(3, 0, "a");
		view.setSelection(0, 0, 3, 0);
		view.autoFilter();
		AutoFilter f = view.getSelSheet().getDataFilter().getAutoFilter(0).getAPI();
		f.setFilter(AutoFilter.Operator.Equal, "", AutoFilter.Operator.None, null, true);
		System.out.println("BL " + f.getCriteria1() + " " + view.getSelSheet().getDataFilter().getAutoFilterRef());
		for (int r = 0; r <= 3; r++) System.out.print(view.isRowHidden(r) ? "H" : "v"); System.out.println();
		f.setFilter("", true);
		for (int r = 0; r <= 3; r++) System.out.print(view.isRowHidden(r) ? "H" : "v"); System.out.println();
	}

	@Test
	void findPath() throws Exception
	{
		View view = new View();
		view.setText(0, 0, "hello");
		view.setText(2, 1, "yellow");
		try { FindReplaceInfo f = view.findFirst(0, 0, 10, 10, "*llo", 0); System.out.println("FIND " + f.getRow() + "," + f.getCol()); } catch (Throwable t) { t.printStackTrace(System.out); }
	}
}
