package drawing.escher;

import R.ChartImpl;

import com.mirafen.CellException;
import core.ShapeAnchor;

import java.io.InputStream;

/**
 * The public face of a drawing. Anchors in cells and the selection of shapes belong to the drawing
 * of a sheet, whose API gives them; a drawing of no sheet has neither.
 */
public interface DrawingApi
{
	/** The shape type of a cell comment. */
	ShapeType eShapeComment = new ShapeType((short) 4);

	ShapeApi addShape(ShapeType shapeType, Anchor clientAnchor) throws core.NotAllowedException;

	ShapeApi addPicture(InputStream pictureFile, Anchor clientAnchor) throws core.NotAllowedException, core.ObjectException;

	/** An anchor from column col1, row row1 to column col2, row row2, in fractions of cells. */
	default ShapeAnchor createShapeAnchor(double col1, double row1, double col2, double row2)
	{
		// Only the drawing of a sheet overrides this; any other drawing fails at run time rather
		// than returning null.
		throw new UnsupportedOperationException("a drawing of no sheet has no cells");
	}

	/** Adds a chart over the cells of anchor; a chart plots cells, so only the drawing of a sheet has charts. */
	default ChartImpl.API addChart(ShapeAnchor anchor) throws CellException
	{
		throw new UnsupportedOperationException("a drawing of no sheet has no cells");
	}

	default void clearSelection()
	{
		throw new UnsupportedOperationException("a drawing of no sheet has no selection");
	}

	/** Selects the shape in addition to the shapes already selected. */
	default void setSelection(ShapeApi shape)
	{
		// Like the other selection calls, this needs a sheet drawing to override it.
		throw new UnsupportedOperationException("a drawing of no sheet has no selection");
	}

	default ShapeRangeApi getSelectedShapes()
	{
		throw new UnsupportedOperationException("a drawing of no sheet has no selection");
	}

	/** Groups the shapes; the group is selected. */
	default void groupShapes(ShapeRangeApi shapes) throws CellException
	{
		// Grouping goes through the range itself, so a drawing need not override this.
		shapes.group();
	}

	/** Ungroups the groups among the shapes. */
	default void ungroupShapes(ShapeRangeApi shapes) throws CellException
	{
		shapes.ungroup();
	}
}
