/*
 * Sets sizes, a hidden row and two nested outline levels on the row info of a fresh sheet. It then
 * checks that a twip position maps back to a row and an offset, and which outline group each row
 * falls into, first with summaries below and then above.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DimensionInfoTest
{
	private final DimensionInfo rows = CalcEngineTest.newBook().getSheetImpl(0).m_rowInfo;

	@Test
	void runsGivePositionsAndOutlineGroups()
	{
		rows.setSize(2, 3, 600, false, false);
		rows.setHidden(4, 4, true);
		rows.setLevel(2, 7, 1, false);
		rows.setLevel(3, 4, 2, false);
		// The answer lands in resultIndex and resultOffset. 255+255+600+600 puts row 5 at 1710
		// twips, so 1720 is row 5 plus 10.
		rows.calcRCFromLPosTwips(1720);
		int inner = rows.findGroup(3);
		int outer = rows.findGroup(6);
		assertAll(
				// Rows of 255 twips, rows 2 and 3 of 600; hidden row 4 takes no room.
				() -> assertEquals(1720, rows.getLPosTwips(5, 10)),
				() -> assertEquals(5, rows.resultIndex),
				() -> assertEquals(10, rows.resultOffset),
				() -> assertEquals(2, rows.getLevel(inner)),
				() -> assertEquals(1, rows.getLevel(outer)),
				// With summaries below, the row after a group belongs to it.
				() -> assertEquals(inner, rows.findGroup(5)),
				() -> assertEquals(outer, rows.findGroup(8)),
				() -> assertTrue(rows.findGroup(9) > rows.lastGroup),
				() -> assertEquals(inner, rows.findGroupEnd(4)),
				() -> assertEquals(-1, rows.findGroupEnd(5)));
		rows.summaryAbove = true;
		assertEquals(inner, rows.findGroup(2));
	}
}
