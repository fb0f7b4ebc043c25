package core;

import R.AnchoredObject;
import drawing.escher.ShapeFormat;
import drawing.escher.ShapeImpl;
import spreadsheet.SheetShapeAnchor;

/** The format of a shape as the public shape format wraps it: with the placement that its anchor keeps. */
public class ShapeFormatImpl extends ShapeFormat
{
	private final R.Worksheet sheet;
	/** The placement of the shape; a new format places shapes to move and size with their cells. */
	private SheetShapeAnchor placement;

	/** The format of a new shape of sheet, in the drawing group group. */
	public ShapeFormatImpl(R.Worksheet sheet, drawing.escher.DrawingGroup group)
	{
		this.sheet = sheet;
		// Until put gives a shape, the placement is kept on an anchor of its own.
		placement = new SheetShapeAnchor(new AnchoredObject(), sheet);
	}

	/** The placement of the shape, as its anchor keeps it. */
	public ShapeAnchor properties()
	{
		return placement;
	}

	@Override
	public void put(ShapeImpl shape) throws com.mirafen.CellException
	{
		super.put(shape);
		// From here on, the placement is built over the client anchor of the shape that was put.
		placement = new SheetShapeAnchor((AnchoredObject) shape.getClientAnchorReadOnly(), sheet);
	}

	@Override
	public void get(ShapeImpl shape)
	{
		AnchoredObject anchor = (AnchoredObject) shape.getClientAnchorReadOnly();
		if (anchor != null)
		{
			// The flags go into the shape's anchor before super.get reads the shape; a shape
			// without a client anchor is left as it is.
			anchor.m_bDontMove = placement.m_bDontMove;
			anchor.m_bDontSize = placement.m_bDontSize;
		}
		super.get(shape);
	}
}
