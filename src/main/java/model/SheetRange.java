package model;

import R.CellRange;
import R.Formula;
import R.Worksheet;

import db.filter.AreaToken;
import db.filter.RefToken;

/** A formula that names one area of one sheet, as the ranges of an advanced filter do. */
public class SheetRange extends Formula
{
	/** The sheet that the reference names. */
	public Worksheet get3dSheet()
	{
		// The first token must be an AreaToken or a RefToken; any other kind throws
		// ClassCastException.
		return m_firstToken instanceof AreaToken ? ((AreaToken) m_firstToken).m_sheet : ((RefToken) m_firstToken).m_sheet;
	}

	/** Sets range to the area that the reference names. */
	public void getRange(CellRange range)
	{
		// The reference is read from the first cell of the sheet, where relative rows and columns are absolute ones.
		if (m_firstToken instanceof AreaToken)
		{
			AreaToken area = (AreaToken) m_firstToken;
			// The masks keep 20 row bits and 14 column bits and drop any bits above them, e.g.
			// 0x100005 gives row 5.
			range.set(area.m_nRow1 & 0xfffff, area.m_nCol1 & 0x3fff, area.m_nRow2 & 0xfffff, area.m_nCol2 & 0x3fff);
		}
		else
		{
			RefToken ref = (RefToken) m_firstToken;
			// A single reference gives a one-cell range with both corners alike.
			range.set(ref.m_nRow & 0xfffff, ref.m_nCol & 0x3fff, ref.m_nRow & 0xfffff, ref.m_nCol & 0x3fff);
		}
	}
}
