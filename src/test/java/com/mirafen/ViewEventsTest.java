/*
 * Drives a View through cell changes, recalculation, selection, copy, cut and paste, and checks
 * what its listeners hear and what the UndoableEdit from getUndoableEdit puts back. Some listeners
 * are told in a later update on the event thread. For those, told lets the event queue run
 * whatever is already queued, then takes a copy of the shared log and empties it. shownView hands
 * out a view whose first update has already run, so that update's events land in no test's log.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.undo.UndoableEdit;

import org.junit.jupiter.api.Test;

class ViewEventsTest
{
	// The view tells most listeners in its next update, which runs on the event thread: this waits for it.
	private static List<String> told(List<String> log) throws Exception
	{
		// An empty task that is queued and waited for runs after everything queued before it, so
		// by the time this returns the view's pending update has told its listeners.
		EventQueue.invokeAndWait(() -> {});
		List<String> events = List.copyOf(log);
		// Cleared after the copy is taken, so the next call returns only what came after this one.
		log.clear();
		return events;
	}

	// A view whose first update, which reports the view as shown, is behind it.
	private static View shownView() throws Exception
	{
		View view = new View();
		// Any change starts the first update, and waiting for it here keeps its events out of the
		// logs the tests read.
		view.setNumber(9, 9, 0);
		EventQueue.invokeAndWait(() -> {});
		return view;
	}

	@Test
	void listenersAreToldOnceForEachEvent() throws Exception
	{
		View view = shownView();
		// Listeners add to this list from the event thread while the test thread reads and clears
		// it, so the list has to allow both.
		List<String> log = new CopyOnWriteArrayList<>();
		view.addModifiedListener(e -> log.add("modified"));
		view.addStartRecalcListener(e -> log.add("startRecalc"));
		view.addEndRecalcListener(e -> log.add("endRecalc " + e.isRealTime()));
		view.addSelectionChangedListener(e -> log.add("selection"));
		// Each step is followed by a call to told, so each list holds the events of that one step
		// only.
		view.setNumber(0, 0, 1);
		List<String> afterChange = told(log);
		view.recalc();
		List<String> afterRecalc = told(log);
		view.setSelection(1, 1, 2, 2);
		List<String> afterSelection = told(log);
		// This second, identical selection is checked by the last told in assertAll, which runs
		// after this call and must find the log empty.
		view.setSelection(1, 1, 2, 2);
		assertAll(
				// A change recalculates at once; recalc is a calculation on request.
				() -> assertEquals(List.of("modified", "startRecalc", "endRecalc true"), afterChange),
				() -> assertEquals(List.of("startRecalc", "endRecalc false"), afterRecalc),
				// A new selection changes nothing in the book, and the same selection again is no change.
				() -> assertEquals(List.of("selection"), afterSelection),
				() -> assertEquals(List.of(), told(log)));
	}

	@Test
	void anEditIsUndoneAndRedoneThroughGetUndoableEdit() throws Exception
	{
		// A6 holds A4+B4. Pasting A1:B1 (5 and 6) onto A4:B4 makes A6 11, so B4 plus A6 is 6 + 11
		// = 17 after the paste or its redo, and 0 + 0 after its undo.
		View view = new View();
		view.setNumber(0, 0, 5);
		view.setNumber(0, 1, 6);
		view.setFormula(5, 0, "A4+B4");
		view.setSelection(0, 0, 0, 1);
		view.editCopy();
		view.setSelection(3, 0, 3, 0);
		view.editPaste();
		UndoableEdit paste = view.getUndoableEdit();
		paste.undo();
		double undone = view.getNumber(3, 1) + view.getNumber(5, 0);
		// Once undone, the edit can be redone but not undone again.
		boolean redoable = paste.canRedo() && !paste.canUndo();
		paste.redo();
		double redone = view.getNumber(3, 1) + view.getNumber(5, 0);
		// Undone a second time so that the assertions below see the state after an undo.
		paste.undo();
		assertAll(
				() -> assertEquals("Paste", paste.getPresentationName()),
				() -> assertEquals(0, undone),
				() -> assertTrue(redoable),
				() -> assertEquals(17, redone),
				// The pasted cells are empty again each time, and the formula reading them follows.
				() -> assertEquals(View.TypeEmpty, view.getType(3, 0)),
				() -> assertEquals(0, view.getNumber(5, 0)),
				() -> assertEquals(5, view.getNumber(0, 0)));
	}

	@Test
	void aPasteTellsItsSourceAndTargetRanges() throws Exception
	{
		View view = new View();
		view.insertSheets(1, 1);
		List<String> log = new CopyOnWriteArrayList<>();
		// This one listener is added as both the start and the end listener, so each paste logs
		// its line twice; editCopy and editCut add no line of their own.
		CellModifyListener listener = e -> log.add(e.getAction() + " " + e.getSourceSheet() + ":" + e.getSourceRow1() + "," + e.getSourceCol1()
				+ "-" + e.getSourceRow2() + "," + e.getSourceCol2() + " > " + e.getTargetSheet() + ":" + e.getTargetRow1() + ","
				+ e.getTargetCol1() + "-" + e.getTargetRow2() + "," + e.getTargetCol2());
		view.addStartCellModifyListener(listener);
		view.addEndCellModifyListener(listener);
		view.setSheet(0);
		view.setSelection(0, 0, 1, 1);
		view.editCopy();
		view.setSelection(5, 2, 6, 3);
		view.editPaste();
		view.setSelection(0, 0, 0, 1);
		// Only A1:B1 is cut, then pasted on the second sheet, so the action is CTRL_X_CTRL_V and
		// the target sheet is 1.
		view.editCut();
		view.setSheet(1);
		view.setSelection(3, 4, 3, 5);
		view.editPaste();
		String copied = "CTRL_V 0:0,0-1,1 > 0:5,2-6,3", cut = "CTRL_X_CTRL_V 0:0,0-0,1 > 1:3,4-3,5";
		assertEquals(List.of(copied, copied, cut, cut), log);
	}

	@Test
	void undoingAPasteKeepsALaterChangeElsewhere() throws Exception
	{
		View view = new View();
		// D4 and A50 lie outside the pasted cell A4, so undo and redo must leave them as they are.
		view.setNumber(0, 0, 5);
		view.setNumber(3, 3, 7);
		view.setSelection(0, 0, 0, 0);
		view.editCopy();
		view.setSelection(3, 0, 3, 0);
		view.editPaste();
		UndoableEdit paste = view.getUndoableEdit();
		view.setNumber(49, 0, 123);
		paste.undo();
		boolean undone = view.getType(3, 0) == View.TypeEmpty && view.getNumber(3, 3) == 7 && view.getNumber(49, 0) == 123;
		paste.redo();
		boolean redone = view.getNumber(3, 0) == 5 && view.getNumber(49, 0) == 123;
		// A later change to the pasted cells, which records no edit, is not undone: the paste can no longer be.
		view.setNumber(3, 0, 9);
		assertAll(
				() -> assertTrue(undone),
				() -> assertTrue(redone),
				() -> assertFalse(paste.canUndo()),
				() -> assertEquals(9, view.getNumber(3, 0)));
	}

	@Test
	void aCutWithinTheBookIsUndoneOnBothSides() throws Exception
	{
		View view = new View();
		view.setNumber(0, 0, 5);
		// The second sheet exists before the cut, so the undo of the move is seen to keep it.
		view.insertSheets(1, 1);
		view.setSelection(0, 0, 0, 0);
		view.editCut();
		view.setSelection(2, 2, 2, 2);
		view.editPaste();
		UndoableEdit move = view.getUndoableEdit();
		// A cut and paste moves the 5 from A1 to C3, so this is 0 + 10 × 5 = 50; a copy instead
		// would give 55.
		double moved = view.getNumber(0, 0) + 10 * view.getNumber(2, 2);
		move.undo();
		assertAll(
				() -> assertEquals(50, moved),
				() -> assertEquals(5, view.getNumber(0, 0)),
				() -> assertEquals(View.TypeEmpty, view.getType(2, 2)),
				// The edit of the whole book keeps its sheets.
				() -> assertEquals(2, view.getNumSheets()));
	}

	@Test
	void aRemovedListenerIsNoLongerTold() throws Exception
	{
		View view = shownView();
		List<String> log = new CopyOnWriteArrayList<>();
		ModifiedListener removed = e -> log.add("removed");
		EndRecalcListener removedRecalc = e -> log.add("removedRecalc");
		view.addModifiedListener(removed);
		view.addEndRecalcListener(removedRecalc);
		view.addModifiedListener(e -> log.add("kept"));
		view.removeModifiedListener(removed);
		view.removeEndRecalcListener(removedRecalc);
		view.setNumber(0, 0, 1);
		// A recalc is asked for as well, so the removed end-recalc listener would have logged if
		// it were still added.
		view.recalc();
		List<String> events = told(log);
		assertAll(
				() -> assertEquals(List.of("kept"), events),
				() -> assertFalse(events.contains("removedRecalc")));
	}
}
