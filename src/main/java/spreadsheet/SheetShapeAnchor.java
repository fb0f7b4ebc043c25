package spreadsheet;

import R.AnchoredObject;
import R.ObjectAnchor;
import R.Worksheet;

import core.ShapeAnchor;

/** The anchor of a shape on a sheet, in the points of the sheet and in its cells. */
public class SheetShapeAnchor extends ObjectAnchor implements ShapeAnchor
{
	private final Worksheet sheet;

	public SheetShapeAnchor(AnchoredObject anchor, Worksheet sheet)
	{
		this.sheet = sheet;
		copy(anchor);
		m_bDontMove = anchor.m_bDontMove;
		m_bDontSize = anchor.m_bDontSize;
	}

	// The edges are in points, a twentieth of the twips that the rows and columns of the sheet are
	// measured in.

	public double getLeft()
	{
		// Example: 1440 twips are 72 points.
		return sheet.m_colInfo.getLPosTwips(getCol1(), m_nC1) / 20.0;
	}

	public double getTop()
	{
		return sheet.m_rowInfo.getLPosTwips(getRow1(), m_nR1) / 20.0;
	}

	public double getRight()
	{
		return sheet.m_colInfo.getLPosTwips(getCol2(), m_nC2) / 20.0;
	}

	public double getBottom()
	{
		return sheet.m_rowInfo.getLPosTwips(getRow2(), m_nR2) / 20.0;
	}

	/** Moves the anchor so that the shape covers the given points. */
	public void setPosition(double left, double top, double right, double bottom)
	{
		// calcRCFromLPosTwips leaves its answer in resultIndex and resultOffset, so each pair must
		// be read before the next call on the same info. Example: 72.3 points round to 1446 twips.
		sheet.m_colInfo.calcRCFromLPosTwips(Math.round(left * 20));
		setCol1(sheet.m_colInfo.resultIndex);
		// The offset within the cell is kept as a short.
		m_nC1 = (short) sheet.m_colInfo.resultOffset;
		sheet.m_rowInfo.calcRCFromLPosTwips(Math.round(top * 20));
		setRow1(sheet.m_rowInfo.resultIndex);
		m_nR1 = (short) sheet.m_rowInfo.resultOffset;
		sheet.m_colInfo.calcRCFromLPosTwips(Math.round(right * 20));
		setCol2(sheet.m_colInfo.resultIndex);
		m_nC2 = (short) sheet.m_colInfo.resultOffset;
		sheet.m_rowInfo.calcRCFromLPosTwips(Math.round(bottom * 20));
		setRow2(sheet.m_rowInfo.resultIndex);
		m_nR2 = (short) sheet.m_rowInfo.resultOffset;
	}

	/**
	 * The anchor on sheet from column col1, row row1 to column col2, row row2, in fractions of
	 * cells: 1.5 is the middle of column (or row) 1.
	 */
	public static SheetShapeAnchor fromCells(Worksheet sheet, double col1, double row1, double col2, double row2)
	{
		AnchoredObject cells = new AnchoredObject();
		// set takes the rows before the columns: row1, col1, row2, col2.
		cells.set(cellOf(row1), cellOf(col1), cellOf(row2), cellOf(col2));
		cells.m_nR1 = offsetOf(sheet.m_rowInfo, row1);
		cells.m_nC1 = offsetOf(sheet.m_colInfo, col1);
		cells.m_nR2 = offsetOf(sheet.m_rowInfo, row2);
		cells.m_nC2 = offsetOf(sheet.m_colInfo, col2);
		return new SheetShapeAnchor(cells, sheet);
	}

	private static int cellOf(double pos)
	{
		// Negative positions are clamped to cell 0.
		return (int) Math.floor(Math.max(pos, 0));
	}

	// The offset in twips of the fraction of pos into its row or column.
	private static short offsetOf(R.DimensionInfo info, double pos)
	{
		int index = cellOf(pos);
		// Example: a column 1000 twips wide and pos 1.5 give an offset of 500.
		long size = info.getLPosTwips(index + 1, 0) - info.getLPosTwips(index, 0);
		return (short) Math.round((Math.max(pos, 0) - index) * size);
	}

	public EPlacement getPlacementStyle()
	{
		// m_bDontMove wins: a shape that does not move is free floating whatever m_bDontSize says.
		if (m_bDontMove)
			return eFreeFloating;
		return m_bDontSize ? eMove : eMoveAndSize;
	}

	public void setPlacementStyle(EPlacement placement)
	{
		// eMove sets only m_bDontSize; eMoveAndSize clears both flags.
		m_bDontMove = placement == eFreeFloating;
		m_bDontSize = placement != eMoveAndSize;
	}
}
