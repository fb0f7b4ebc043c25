package drawing.escher;

import R.ChartImpl;

import core.ShapeAnchor;

import java.io.InputStream;

/** The public face of a drawing. */
public interface DrawingApi
{
	/** The shape type of a cell comment. */
	ShapeType eShapeComment = new ShapeType((short) 4);

	ShapeApi addShape(ShapeType shapeType, Anchor clientAnchor) throws core.NotAllowedException;

	ShapeApi addPicture(InputStream pictureFile, Anchor clientAnchor) throws core.NotAllowedException, core.ObjectException;

	/** An anchor from column col1, row row1 to column col2, row row2, in fractions of cells. */
	default ShapeAnchor createShapeAnchor(double col1, double row1, double col2, double row2)
	{
		throw new UnsupportedOperationException("#18");
	}

	default ChartImpl.API addChart(ShapeAnchor anchor)
	{
		throw new UnsupportedOperationException("#19");
	}

	default void clearSelection()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Selects the shape in addition to the shapes already selected. */
	default void setSelection(ShapeApi shape)
	{
		throw new UnsupportedOperationException("#18");
	}

	default ShapeRangeApi getSelectedShapes()
	{
		throw new UnsupportedOperationException("#18");
	}

	default void groupShapes(ShapeRangeApi shapes)
	{
		throw new UnsupportedOperationException("#18");
	}

	default void ungroupShapes(ShapeRangeApi shapes)
	{
		throw new UnsupportedOperationException("#18");
	}
}
