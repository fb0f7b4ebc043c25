package com.mirafen;

import java.util.*;
import java.awt.EventQueue;
import org.junit.jupiter.api.Test;

class ScratchAATest
{
	interface Op { void run() throws Exception; }
	static void step(String name, List<String> log, Op op) throws Exception
	{
		try { op.run(); } catch (Throwable t) { System.out.println("AA " + name + " threw " + t); }
		String sync = log.toString(); log.clear();
		EventQueue.invokeAndWait(() -> {});
		System.out.println("AA " + name + " sync=" + sync + " later=" + log); log.clear();
	}

	@Test
	void scratch() throws Exception
	{
		View view = new View();
		List<String> log = Collections.synchronizedList(new ArrayList<>());
		view.addModifiedListener(e -> log.add("modified"));
		view.addStartRecalcListener(e -> log.add("startRecalc"));
		view.addEndRecalcListener(e -> log.add("endRecalc"));
		view.addSelectionChangedListener(e -> log.add("selection"));
		view.addViewChangedListener(e -> log.add("viewChanged"));
		view.addUpdateListener(e -> log.add("update"));
		view.addStartEditListener(e -> log.add("startEdit"));
		view.addEndEditListener(e -> log.add("endEdit"));
		view.addCancelEditListener(e -> log.add("cancelEdit"));
		view.addStartCellModifyListener(e -> log.add("startCellModify " + e.getAction()));
		view.addEndCellModifyListener(e -> log.add("endCellModify " + e.getAction()));
		view.addValidationFailedListener(e -> log.add("validationFailed"));
		step("init", log, () -> {});
		step("setNumber", log, () -> view.setNumber(1, 1, 5));
		step("recalc", log, () -> view.recalc());
		step("setFormula", log, () -> view.setFormula(0, 0, "B2*2"));
		step("setSelection", log, () -> view.setSelection(1, 1, 2, 2));
		step("setActiveCell", log, () -> view.setActiveCell(4, 4));
		step("insertSheets", log, () -> view.insertSheets(1, 1));
		step("setSheet", log, () -> view.setSheet(1));
		step("setSheet0", log, () -> view.setSheet(0));
		step("setViewScale", log, () -> view.setViewScale(150));
		step("setShowGridLines", log, () -> view.setShowGridLines(false));
		step("setColWidth", log, () -> view.setColWidth(1, 3000));
		step("editCopy", log, () -> view.editCopy());
		step("setSel", log, () -> view.setSelection(5, 5, 5, 5));
		step("editPaste", log, () -> view.editPaste());
		step("getNumber", log, () -> System.out.println("AA value " + view.getNumber(5,5)));
		step("editClear", log, () -> view.editClear(View.ClearAll));
	}
}
