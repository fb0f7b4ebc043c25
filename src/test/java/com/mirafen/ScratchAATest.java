package com.mirafen;

import java.util.*;
import org.junit.jupiter.api.Test;

class ScratchAATest
{
	@Test
	void scratch() throws Exception
	{
		View view = new View();
		List<String> log = new ArrayList<>();
		view.addModifiedListener(e -> log.add("modified"));
		view.addStartRecalcListener(e -> log.add("startRecalc"));
		view.addEndRecalcListener(e -> log.add("endRecalc"));
		view.addSelectionChangedListener(e -> log.add("selection"));
		view.addViewChangedListener(e -> log.add("viewChanged"));
		view.addUpdateListener(e -> log.add("update"));
		view.addStartEditListener(e -> log.add("startEdit"));
		view.addEndEditListener(e -> log.add("endEdit"));
		view.addCancelEditListener(e -> log.add("cancelEdit"));
		System.out.println("AA init " + log); log.clear();
		try { view.setNumber(1, 1, 5); } catch (Throwable t) { t.printStackTrace(); }
		System.out.println("AA setNumber " + log); log.clear();
		try { view.recalc(); } catch (Throwable t) { t.printStackTrace(); }
		System.out.println("AA recalc " + log); log.clear();
		try { view.setSelection("B2:C3"); } catch (Throwable t) { t.printStackTrace(); }
		System.out.println("AA selection " + log); log.clear();
		try { view.setActiveCell(4, 4); } catch (Throwable t) { t.printStackTrace(); }
		System.out.println("AA activeCell " + log); log.clear();
		try { view.setTopRow(10); } catch (Throwable t) { t.printStackTrace(); }
		System.out.println("AA topRow " + log); log.clear();
		try { view.setFormula(0, 0, "B2*2"); } catch (Throwable t) { t.printStackTrace(); }
		System.out.println("AA formula " + log); log.clear();
		try { view.startEdit(false,false,false); } catch (Throwable t) { t.printStackTrace(); }
		System.out.println("AA startEdit " + log); log.clear();
		try { view.cancelEdit(); } catch (Throwable t) { t.printStackTrace(); }
		System.out.println("AA cancelEdit " + log); log.clear();
		try { Object u = view.getUndoableEdit(); System.out.println("AA undo " + u); } catch (Throwable t) { t.printStackTrace(); }
	}
}
