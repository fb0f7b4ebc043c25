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

	public double getLeft()
	{
		throw new UnsupportedOperationException("#18");
	}

	public double getTop()
	{
		throw new UnsupportedOperationException("#18");
	}

	public double getRight()
	{
		throw new UnsupportedOperationException("#18");
	}

	public double getBottom()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Moves the anchor so that the shape covers the given points. */
	public void setPosition(double left, double top, double right, double bottom)
	{
		throw new UnsupportedOperationException("#18");
	}

	public EPlacement getPlacementStyle()
	{
		if (m_bDontMove)
			return eFreeFloating;
		return m_bDontSize ? eMove : eMoveAndSize;
	}

	public void setPlacementStyle(EPlacement placement)
	{
		m_bDontMove = placement == eFreeFloating;
		m_bDontSize = placement != eMoveAndSize;
	}
}
