package drawing.escher;

import R.ChartImpl;

import core.ShapeAnchor;

import drawing.DrawingObject;

import model.SheetAnchor;

import java.io.InputStream;

public class Drawing
{
	/** The shape type of a cell comment. */
	public static final short eShapeComment = 4;

	/** An anchor from column col1, row row1 to column col2, row row2, in fractions of cells. */
	public ShapeAnchor createShapeAnchor(double col1, double row1, double col2, double row2)
	{
		throw new UnsupportedOperationException("#18");
	}

	public ShapeApi addShape(short shapeType, ShapeAnchor anchor)
	{
		throw new UnsupportedOperationException("#18");
	}

	public ChartImpl.API addChart(ShapeAnchor anchor)
	{
		throw new UnsupportedOperationException("#19");
	}

	public DrawingObject addPicture(InputStream picture, SheetAnchor anchor)
	{
		throw new UnsupportedOperationException("#18");
	}

	public void clearSelection()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Selects the object in addition to the objects already selected. */
	public void setSelection(DrawingObject object)
	{
		throw new UnsupportedOperationException("#18");
	}

	public ShapeRange getSelectedShapes()
	{
		throw new UnsupportedOperationException("#18");
	}

	public void groupShapes(ShapeRange shapes)
	{
		throw new UnsupportedOperationException("#18");
	}

	public void ungroupShapes(ShapeRange shapes)
	{
		throw new UnsupportedOperationException("#18");
	}
}
