package com.mirafen;

import core.ShapeFormatImpl;
import R.AnchoredObject;
import R.Worksheet;
import core.NotAllowedException;
import drawing.escher.AnchorException;
import drawing.escher.ShapeApi;
import drawing.escher.ShapeContainer;
import drawing.escher.ShapeHandle;
import drawing.escher.ShapeImpl;
import spreadsheet.SheetShapeAnchor;

/** A drawing object of a sheet: the handle that the view's object methods take and return. */
public class GRObject
{
	private final ShapeImpl shape;
	/** The format that getFormat returned last, which setFormat gives back to the object. */
	private ShapeFormatImpl format;

	public GRObject(ShapeImpl shape)
	{
		this.shape = shape;
	}

	/** The drawing object of the shape: a GRChart for a chart. */
	public static GRObject of(ShapeImpl shape)
	{
		// Decides which handle class callers get; getFcChart relies on a GRChart always holding a
		// ChartImpl.
		return shape instanceof R.ChartImpl ? new GRChart((R.ChartImpl) shape) : new GRObject(shape);
	}

	public ShapeImpl getShapeImpl()
	{
		return shape;
	}

	public ShapeApi getShape()
	{
		return shape.getAPI();
	}

	public String getName()
	{
		return shape.getName(null).toString();
	}

	public ShapeFormatImpl getFormat()
	{
		// Keeps the format so that setFormat writes the same object back after the caller has
		// changed it.
		format = (ShapeFormatImpl) ((ShapeImpl.API) shape.getAPI()).getFormat();
		return format;
	}

	/** Gives the object the format that getFormat returned. */
	public void setFormat()
	{
		((ShapeImpl.API) shape.getAPI()).setFormat(format != null ? format : getFormat());
	}

	/** The position of the object, in points from the top left of the sheet. */
	public GRObjectPos getPos()
	{
		// A member of a group lies where the group places it; the rectangle is in twips.
		app.gfx.RectD rect = new app.gfx.RectD();
		drawing.escher.GroupShape.getRectTwips(shape, rect);
		// 20 twips make a point: a rectangle 1440 twips wide is 72 points, one inch.
		return new GRObjectPos(rect.left / 20.0, rect.top / 20.0, rect.right / 20.0, rect.bottom / 20.0);
	}

	/** The next object of the sheet, or null after the last. */
	public GRObject getNextObject()
	{
		// The objects are the shapes on the sheet itself, back to front; transient shapes, such as
		// the drop-down of cell validation, are no objects of the sheet.
		ShapeContainer drawing = shape.m_dg;
		// Starts just after this shape's place; transient shapes are skipped, and past the last
		// shape the loop ends with null.
		for (int i = drawing.getPatriarchGroupShape().m_shapes.find(shape) + 1; i < drawing.getShapeCount(); i++)
			if (!drawing.getShapeImpl(i).isTransient())
				return of(drawing.getShapeImpl(i));
		return null;
	}

	/** The id of the object's shape in the drawing. */
	public int getID()
	{
		return shape.getID();
	}

	public void setID(int id)
	{
		ShapeHandle.setId(shape, id);
	}

	public void setName(String name)
	{
		shape.setName(name);
	}

	/** Places the object from column x1, row y1 to column x2, row y2, in fractions of cells. */
	public void setPos(double x1, double y1, double x2, double y2)
	{
		// The object keeps how it follows its cells.
		SheetShapeAnchor anchor = SheetShapeAnchor.fromCells(Worksheet.fromDrawingClient(shape.m_dg.getClient()), x1, y1, x2, y2);
		// Copies the current placement style onto the new anchor.
		anchor.setPlacementStyle(sheetAnchor().getPlacementStyle());
		try
		{
			shape.getAPI().setShapeAnchor(anchor);
		}
		catch (NotAllowedException | AnchorException e)
		{
			// Callers get an unchecked exception when the shape refuses the anchor, with the
			// refusal as its cause.
			throw new IllegalStateException(e);
		}
	}

	/** Ties the drop-down of cell validation to the cell at row, col; type 0 hides it, 2 shows a list. */
	public void setCell(short type, int row, int col)
	{
		// Only for a drop-down of cell validation; any other shape fails this cast with a
		// ClassCastException.
		R.ComboBox box = (R.ComboBox) shape;
		((R.ComboBox.Model) box.getModel()).setType(type);
		box.setCell(row, col);
	}

	/** The items of the drop-down list, each ended by ';', and the one selected (1 is the first, 0 none). */
	public void setValidationItems(String items, int selected) throws CellException
	{
		((R.ComboBox) shape).setValidationItems(items, selected);
	}

	// The anchor of the object on its sheet, in points.
	private SheetShapeAnchor sheetAnchor()
	{
		// Reads the anchor without changing it; the sheet comes from the drawing's client, as in
		// setPos.
		return new SheetShapeAnchor((AnchoredObject) shape.getClientAnchorReadOnly(), Worksheet.fromDrawingClient(shape.m_dg.getClient()));
	}
}
