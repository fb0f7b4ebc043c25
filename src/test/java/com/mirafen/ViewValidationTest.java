package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import R.Worksheet;
import app.gfx.FontIndex;

/** Data validation, conditional formats and hyperlinks, each as a program uses them through View. */
class ViewValidationTest
{
	/** Lets A1 to the cell of lastRow in column A take whole numbers from 1 to 10 only. */
	private static void setOneToTen(View view, int lastRow) throws Exception
	{
		DataValidation rule = view.CreateDataValidation();
		rule.setType(DataValidation.eInteger);
		rule.setOperator(DataValidation.eBetween);
		rule.setFormula1("1");
		rule.setFormula2("10");
		// The rule goes onto the selection, from A1 down to lastRow inclusive.
		view.setSelection(0, 0, lastRow, 0);
		view.setDataValidation(rule);
	}

	@Test
	void entryOutsideTheRuleIsRefusedAndReported() throws Exception
	{
		View view = new View();
		// A1:A2 take 1 to 10; A3 takes anything.
		setOneToTen(view, 1);
		List<String> refused = new ArrayList<>();
		// The listener gets each refused entry as typed, in order.
		view.addValidationFailedListener(event -> refused.add(event.getEntry()));

		view.setTextAsValue(0, 0, "7");
		// 2.5 lies between 1 and 10 but is no whole number.
		assertAll(
				() -> assertEquals("The entry does not meet the validation rule of the cell.",
						assertThrows(CellException.class, () -> view.setTextAsValue(1, 0, "11")).getMessage()),
				() -> assertThrows(CellException.class, () -> view.setTextAsValue(1, 0, "2.5")),
				() -> assertEquals(List.of("11", "2.5"), refused),
				() -> assertEquals(7, view.getNumber(0, 0)),
				// A refused entry leaves the cell as it was; a cell outside the rule takes anything.
				() -> assertEquals("", view.getText(1, 0)),
				() -> assertNotNull(view.getValidation(1, 0)),
				() -> assertNull(view.getValidation(2, 0)));
		view.setTextAsValue(2, 0, "11");
		assertEquals(11, view.getNumber(2, 0));

		// A list given as plain text; the entry must be one of its items, in any case.
		DataValidation list = view.CreateDataValidation();
		// The items are comma separated. GREEN matches green; blue matches none.
		list.setType(DataValidation.eUser);
		list.setFormula1("red,green");
		view.setSelection(3, 0, 3, 1);
		view.setDataValidation(list);
		view.setTextAsValue(3, 0, "GREEN");
		assertThrows(CellException.class, () -> view.setTextAsValue(3, 1, "blue"));
	}

	@Test
	void aWarningTakesTheEntryWhenTheUserSaysYesAndAnInformationOnceItIsShown() throws Exception
	{
		List<String> shown = new ArrayList<>();
		// One element, so the box can read the answer the test sets later.
		short[] answer = { View.NO };
		// The program answers the boxes that the window would show.
		View view = new View()
		{
			@Override
			public int messageBox(String message, String caption, short style)
			{
				shown.add(caption + ": " + message);
				// A yes/no box is answered from answer; any other box gets OK.
				return style == (View.YES | View.NO) ? answer[0] : View.OK;
			}
		};
		DataValidation warning = view.CreateDataValidation();
		warning.setType(DataValidation.eInteger);
		warning.setOperator(DataValidation.eBetween);
		warning.setFormula1("1");
		warning.setFormula2("10");
		warning.setErrorStyle(DataValidation.eWarning);
		warning.setErrorBoxTitle("Check");
		warning.setErrorBoxText("Up to ten?");
		view.setSelection(0, 0, 0, 0);
		view.setDataValidation(warning);
		DataValidation information = view.CreateDataValidation();
		information.setType(DataValidation.eUser);
		information.setFormula1("pear,apple");
		// No box text is set, so the box shows the default message, as the last entry of shown
		// says.
		information.setErrorStyle(DataValidation.eInfo);
		information.setErrorBoxTitle("Note");
		view.setSelection(0, 1, 0, 1);
		view.setDataValidation(information);

		// No leaves the cell as it was; yes takes the entry, and so does an information.
		view.setTextAsValue(0, 0, "11");
		assertEquals("", view.getText(0, 0));
		// The first "11" was answered no and the second yes, so two warning boxes appear in shown.
		answer[0] = View.YES;
		view.setTextAsValue(0, 0, "11");
		view.setTextAsValue(0, 1, "kiwi");
		assertAll(
				() -> assertEquals(11, view.getNumber(0, 0)),
				() -> assertEquals("kiwi", view.getText(0, 1)),
				() -> assertEquals(List.of("Check: Up to ten?", "Check: Up to ten?",
						"Note: The entry does not meet the validation rule of the cell."), shown));
	}

	@Test
	void pasteAndCopySheetOnASheetWithAValidationKeepTheRule() throws Exception
	{
		View view = new View();
		setOneToTen(view, 3);
		view.setNumber(0, 1, 5);
		view.setSelection(0, 1, 0, 1);
		// Pasted onto B6, outside the rule. The rule on A1:A4 must stay.
		view.editCopy();
		view.setSelection(5, 1, 5, 1);
		view.editPaste();
		assertAll(
				() -> assertEquals(5, view.getNumber(5, 1)),
				() -> assertNotNull(view.getValidation(1, 0)));
		// The copy of the sheet, made active, has the rule too.
		view.copySheet(0);
		assertAll(
				() -> assertEquals(1, view.getSheet()),
				() -> assertNotNull(view.getValidation(1, 0)),
				() -> assertThrows(CellException.class, () -> view.setTextAsValue(1, 0, "11")));
	}

	@Test
	void aCustomRuleOfAFileIsRelativeToTheFirstCellOfItsFirstRangeReadAndWritten() throws Exception
	{
		// Made by LibreOffice from a .fods: "D2<C2" on D2:D3 B4:B5, with 5 and 6 in C2:C3, 30 and 40 in A4:A5.
		View view = new View(java.util.Locale.US);
		view.read(getClass().getResourceAsStream("libreoffice-validation.xlsx"));
		java.io.ByteArrayOutputStream xlsx = new java.io.ByteArrayOutputStream(), xls = new java.io.ByteArrayOutputStream();
		view.writeXLSX(xlsx);
		view.write(xls);
		// Ours keep the formula so too, as other programs read it.
		java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(xlsx.toByteArray()));
		// The loop relies on the entry being in the file. getNextEntry returns null past the last
		// one.
		while (!zip.getNextEntry().getName().equals("xl/worksheets/sheet1.xml"))
			;
		// readAllBytes stops at the end of the current entry, so this is sheet1.xml alone.
		String sheet = new String(zip.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		// POI reads the xls back: the rule's first region and its formula must be as LibreOffice
		// wrote them.
		org.apache.poi.hssf.usermodel.HSSFDataValidation written = new org.apache.poi.hssf.usermodel.HSSFWorkbook(
				new java.io.ByteArrayInputStream(xls.toByteArray())).getSheetAt(0).getDataValidations().get(0);
		// In the XML the < of the formula is written as &lt;.
		assertAll(
				() -> assertTrue(sheet.matches("(?s).*sqref=\"D2:D3 B4:B5\".*<formula1>D2&lt;C2</formula1>.*")),
				() -> assertEquals("D2<C2", written.getValidationConstraint().getFormula1()),
				() -> assertEquals("D2:D3", written.getRegions().getCellRangeAddress(0).formatAsString()));
		View fromXlsx = new View(java.util.Locale.US), fromXls = new View(java.util.Locale.US);
		fromXlsx.readXLSX(new java.io.ByteArrayInputStream(xlsx.toByteArray()));
		fromXls.read(new java.io.ByteArrayInputStream(xls.toByteArray()));
		for (View read : new View[] { view, fromXlsx, fromXls })
		{
			// An entry in B4 is checked against A4, one in D3 against C3.
			read.setTextAsValue(3, 1, "20");
			assertAll(
					() -> assertEquals(20, read.getNumber(3, 1)),
					() -> assertThrows(CellException.class, () -> read.setTextAsValue(3, 1, "35")),
					() -> assertThrows(CellException.class, () -> read.setTextAsValue(2, 3, "6")));
		}
	}

	@Test
	void aCustomRuleCutAtItsFirstCellStillChecksEachCellAgainstItsLeftNeighbour() throws Exception
	{
		View view = new View(java.util.Locale.US);
		// A3 holds 10 and A4 holds 1.
		view.setNumber(2, 0, 10);
		view.setNumber(3, 0, 1);
		DataValidation custom = view.CreateDataValidation();
		custom.setType(DataValidation.eFormula);
		custom.setFormula1("B2<A2");
		view.setSelection(1, 1, 4, 1);
		view.setDataValidation(custom);
		// A newer rule over B2 leaves the custom one on B3:B5.
		DataValidation any = view.CreateDataValidation();
		any.setType(DataValidation.eDecimal);
		any.setOperator(DataValidation.eGreater);
		any.setFormula1("0");
		view.setSelection(1, 1, 1, 1);
		view.setDataValidation(any);
		// Down from B2 onto B3, as the window moves, then entries checked against A3.
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			java.awt.event.KeyEvent down = new java.awt.event.KeyEvent(view, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0,
					java.awt.event.KeyEvent.VK_DOWN, java.awt.event.KeyEvent.CHAR_UNDEFINED);
			for (java.awt.event.KeyListener listener : view.getKeyListeners())
				listener.keyPressed(down);
		});
		// Still anchored at B2, the rule checks B3 against A3, 10: 5 passes and 15 is refused.
		// Anchored at B3, it would check against A4, 1, and refuse 5 too.
		view.setTextAsValue(2, 1, "5");
		assertAll(
				() -> assertEquals(5, view.getNumber(2, 1)),
				() -> assertThrows(CellException.class, () -> view.setTextAsValue(2, 1, "15")));
	}

	@Test
	void choosingAnItemOfTheListDropDownEntersItInTheCell() throws Exception
	{
		View view = new View();
		DataValidation list = view.CreateDataValidation();
		list.setType(DataValidation.eUser);
		list.setFormula1("red,green");
		view.setSelection(1, 1, 1, 1);
		view.setDataValidation(list);
		// B1 is active. The Down key moves onto B2, the cell with the list.
		view.setActiveCell(0, 1);
		// Down onto the cell, as the window moves: the drop-down is laid over it with the list's items.
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			view.setSize(640, 400);
			view.doLayout();
			java.awt.event.KeyEvent down = new java.awt.event.KeyEvent(view, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0,
					java.awt.event.KeyEvent.VK_DOWN, java.awt.event.KeyEvent.CHAR_UNDEFINED);
			for (java.awt.event.KeyListener listener : view.getKeyListeners())
				listener.keyPressed(down);
		});
		// A click on the button in the cell's bottom right corner opens the list beside the cells; a
		// click on another cell closes it with nothing entered there.
		app.gfx.Rect cell = view.getSSView().getValidationView().getViewRect();
		// Two pixels in from the cell's bottom right corner, on the button.
		click(view, cell.right - 2, cell.bottom - 2);
		boolean opened = findList(view) != null;
		java.awt.Rectangle other = new java.awt.Rectangle();
		view.rangeToPixels(5, 4, 5, 4, other);
		// F6 lies away from both the list and the cell.
		click(view, other.x + 5, other.y + 5);
		assertAll(
				() -> assertTrue(opened),
				() -> assertNull(findList(view)),
				() -> assertEquals(5, view.getActiveRow()),
				() -> assertEquals("", view.getText(5, 4)));
		// Back onto B2 first; the button then reopens the list.
		click(view, cell.left + 5, cell.top + 5);
		click(view, cell.right - 2, cell.bottom - 2);
		javax.swing.JList<?> items = findList(view);
		assertNotNull(items);
		// A click on the second item enters it and closes the list.
		java.awt.Rectangle green = items.getCellBounds(1, 1);
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			// Only a release is sent, and it alone enters the item.
			java.awt.event.MouseEvent click = new java.awt.event.MouseEvent(items, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, green.x + 1, green.y + 1, 1, false, java.awt.event.MouseEvent.BUTTON1);
			for (java.awt.event.MouseListener listener : items.getMouseListeners())
				listener.mouseReleased(click);
		});
		assertNull(findList(view));
		assertEquals("green", view.getText(1, 1));
	}

	// Presses and releases the left button at x, y of view.
	private static void click(View view, int x, int y) throws Exception
	{
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			for (java.awt.event.MouseEvent event : new java.awt.event.MouseEvent[] {
					new java.awt.event.MouseEvent(view, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, java.awt.event.InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, java.awt.event.MouseEvent.BUTTON1),
					new java.awt.event.MouseEvent(view, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, java.awt.event.MouseEvent.BUTTON1) })
				for (java.awt.event.MouseListener listener : view.getMouseListeners())
					if (event.getID() == java.awt.event.MouseEvent.MOUSE_PRESSED) listener.mousePressed(event); else listener.mouseReleased(event);
		});
	}

	// The list of an open drop-down among the components of container; null if none is open.
	static javax.swing.JList<?> findList(java.awt.Container container)
	{
		for (java.awt.Component component : container.getComponents())
		{
			if (component instanceof javax.swing.JList)
				return (javax.swing.JList<?>) component;
			// Searches nested containers depth first. A hit below is searched for a second time to
			// return it.
			if (component instanceof java.awt.Container && findList((java.awt.Container) component) != null)
				return findList((java.awt.Container) component);
		}
		return null;
	}

	@Test
	void conditionalFormatChangesOnlyTheCellsThatMeetIt() throws Exception
	{
		View view = new View();
		view.setNumber(0, 0, 5);
		view.setNumber(1, 0, 50);
		view.setNumber(2, 0, 50);
		ConditionFormat condition = view.CreateConditionFormat();
		condition.setType(ConditionFormat.TypeCell);
		condition.setOperator(ConditionFormat.OperatorGreaterThan);
		// With 10 as the bound, A1 (5) stays unfilled and A2 (50) is filled. A3 lies outside A1:A2
		// and stays unfilled, though it holds 50.
		condition.setFormula1("10", 0, 0);
		R.CellFormat filled = new R.CellFormat();
		filled.m_bUsePattern = true;
		filled.setPattern(1, new FontIndex(10), new FontIndex(9));
		condition.setCellFormat(new CellFormat(filled));
		view.setSelection(0, 0, 1, 0);
		view.setConditionalFormats(new ConditionFormat[] { condition });

		// The fill that the window paints each cell with, read under the lock as the window reads it.
		Worksheet sheet = view.getSelSheet();
		// resolveFormat is read while the view's lock is held. finally releases it even when an
		// assertion throws.
		view.getLock();
		try
		{
			assertAll(
					() -> assertEquals(0, sheet.resolveFormat(sheet.getCell(0, 0), 0, 0, null).m_nFillPattern),
					() -> assertEquals(1, sheet.resolveFormat(sheet.getCell(1, 0), 1, 0, null).m_nFillPattern),
					() -> assertEquals(0, sheet.resolveFormat(sheet.getCell(2, 0), 2, 0, null).m_nFillPattern));
		}
		finally
		{
			view.releaseLock();
		}
		assertEquals("10", view.getConditionalFormats()[0].getFormula1(0, 0));
		// An empty array removes all conditional formats.
		view.setConditionalFormats(new ConditionFormat[0]);
		assertEquals(0, view.getConditionalFormats().length);
	}

	@Test
	void pasteAndCopySheetOnASheetWithAConditionalFormatKeepTheFormat() throws Exception
	{
		View view = new View();
		view.setNumber(0, 1, 10);
		view.setNumber(1, 0, 50);
		ConditionFormat condition = view.CreateConditionFormat();
		condition.setType(ConditionFormat.TypeCell);
		condition.setOperator(ConditionFormat.OperatorGreaterThan);
		// B1, written absolute, holds 10, so A2 (50) is filled.
		condition.setFormula1("$B$1", 0, 0);
		CellFormat filled = new CellFormat();
		filled.setFillPattern((short) 1);
		filled.setFillForeColorIndex(10);
		condition.setCellFormat(filled);
		view.setSelection(0, 0, 3, 0);
		view.setConditionalFormats(new ConditionFormat[] { condition });
		view.setSelection(0, 1, 0, 1);
		view.editCopy();
		view.setSelection(5, 1, 5, 1);
		// Pasted onto B6, outside the rule.
		view.editPaste();
		assertEquals(10, view.getNumber(5, 1));
		// The copy's rule reads the copy's cells, and a change of it leaves the first sheet's rule as it was.
		view.copySheet(0);
		assertEquals(1, fill(view, 1, 0));
		// On the copy B1 becomes 100. A2 (50) is no longer greater, so it has no fill.
		view.setNumber(0, 1, 100);
		assertEquals(0, fill(view, 1, 0));
		view.setSelection(0, 0, 0, 0);
		// Changes only the copy's rule. Back on the first sheet, B1 is still 10 and the rule still
		// reads $B$1.
		view.getConditionalFormats()[0].setFormula1("$B$2", 0, 0);
		view.setSheet(0);
		view.setSelection(0, 0, 0, 0);
		assertAll(
				() -> assertEquals(1, fill(view, 1, 0)),
				() -> assertEquals("$B$1", view.getConditionalFormats()[0].getFormula1(0, 0)));
	}

	// The fill pattern that the window paints the cell of the active sheet with.
	private static int fill(View view, int row, int col)
	{
		Worksheet sheet = view.getSelSheet();
		view.getLock();
		try
		{
			return sheet.resolveFormat(sheet.getCell(row, col), row, col, null).m_nFillPattern;
		}
		finally
		{
			view.releaseLock();
		}
	}

	@Test
	void hyperlinksAreListedRemovedAndFollowedListenerFirst() throws Exception
	{
		View view = new View();
		view.setText(0, 0, "Totals");
		// A1:B1 gets type 0 with the target Sheet1!C3 as its last argument. A5 gets a URL, type 1.
		view.addHyperlink(0, 0, 0, 1, "", 0, "Sheet1!C3");
		view.addHyperlink(4, 0, 4, 0, "https://example.com", 1, null);
		List<String> clicked = new ArrayList<>();
		// Records each followed link with its URL and target window.
		view.addHyperlinkListener(event -> clicked.add(event.getURL() + " " + event.getTargetWindow()));

		// A click on the linked cell, as the window passes it on.
		view.getLock();
		try
		{
			Worksheet sheet = view.getSelSheet();
			// The listener must see the sub-address and target 0, as clicked shows.
			view.getSSView().followHyperlink(0, 0, sheet.getHyperlinkText(0, 0), sheet.getHyperlinkType(0, 0));
		}
		finally
		{
			view.releaseLock();
		}
		assertAll(
				() -> assertEquals(2, view.getHyperlinks(0).length),
				() -> assertEquals(1, view.getHyperlinks(0, 1, 3, 3).length),
				() -> assertNull(view.getHyperlink(1, 1)),
				() -> assertEquals(List.of("Sheet1!C3 0"), clicked));
		// B1 belongs to the A1:B1 link, so removing it removes that link and leaves one.
		view.removeHyperlink(view.getHyperlink(0, 1));
		assertEquals(1, view.getHyperlinks(0).length);
	}

	@Test
	void aLinkAddedOverALinkedCellReplacesItsLink() throws Exception
	{
		View view = new View();
		view.addHyperlink(0, 0, 0, 0, "https://a.example", 1, null);
		view.addHyperlink(1, 0, 1, 0, "https://b.example", 1, null);
		view.addHyperlink(2, 0, 2, 0, "https://c.example", 1, null);
		// Over the A2 link, so it replaces that link. The count stays 3, the address is null and
		// only the sub-address is set.
		view.addHyperlink(1, 0, 1, 0, "", 0, "Sheet1!C3");
		HyperLink link = view.getHyperlink(1, 0);
		assertAll(
				() -> assertEquals(3, view.getHyperlinks(0).length),
				() -> assertNull(link.getAddress()),
				() -> assertEquals("Sheet1!C3", link.getAddressSub()),
				() -> assertEquals(0, link.getAddressType()),
				() -> assertEquals(1, link.getRange().getRow1()));
	}
}
