/*
 * Builds HyperlinkImpl objects on the selected sheet of a new View and checks the kind, target and
 * tool tip each one resolves. Type -1 leaves the kind to the link string, and getFileName is
 * checked on its own as a static helper.
 */
package model;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.mirafen.View;

import R.Worksheet;

/** How a link is followed: its kind, resolved from the string where it is left open, and its target. */
class HyperlinkImplTest
{
	private final Worksheet sheet = new View().getSelSheet();

	private HyperlinkImpl link(int type, String link, String toolTip)
	{
		return new HyperlinkImpl(sheet, 0, 0, 0, 0, type, link, toolTip);
	}

	@Test
	void kindAndTargetComeFromTheTypeOrTheLinkString()
	{
		assertAll(
				() -> assertEquals(0, link(-1, "#Sheet2!A1", null).getQualifiedType()),
				() -> assertEquals("Sheet2!A1", link(-1, "#Sheet2!A1", null).getQualifiedLink()),
				() -> assertEquals(1, link(-1, "mailto:a@b.c", null).getQualifiedType()),
				() -> assertEquals(4, link(-1, "book.xls#Sheet1!A1", null).getQualifiedType()),
				() -> assertEquals("http://www.example.com", link(1, "www.example.com", null).getQualifiedLink()),
				() -> assertEquals("Totals", link(1, "www.example.com", "Totals").getToolTipText()),
				() -> assertEquals("http://www.example.com", link(1, "www.example.com", null).getToolTipText()),
				() -> assertEquals("book.xls", HyperlinkImpl.getFileName("book.xls#Sheet1!A1")),
				() -> assertNull(HyperlinkImpl.getFileName("#Sheet1!A1")));
	}
}
