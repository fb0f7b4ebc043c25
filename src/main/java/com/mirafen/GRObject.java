package com.mirafen;

import core.ShapeFormatImpl;
import drawing.escher.ShapeApi;
import drawing.escher.ShapeImpl;

/** A drawing object of a sheet: the handle that the view's object methods take and return. */
public class GRObject
{
	private final ShapeImpl shape;

	public GRObject(ShapeImpl shape)
	{
		this.shape = shape;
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
		throw new UnsupportedOperationException("#18");
	}

	/** Gives the object the format that getFormat returned. */
	public void setFormat()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The position of the object, in points from the top left of the sheet. */
	public GRObjectPos getPos()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The next object of the sheet, or null after the last. */
	public GRObject getNextObject()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The id of the object's shape in the drawing. */
	public int getID()
	{
		return shape.getID();
	}

	public void setID(int id)
	{
		throw new UnsupportedOperationException("#18");
	}

	public void setName(String name)
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Places the object at left, top with the given width and height, in points. */
	public void setPos(double left, double top, double width, double height)
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Ties the drop-down of cell validation to the cell at row, col; type 0 hides it, 2 shows a list. */
	public void setCell(short type, int row, int col)
	{
		R.ComboBox box = (R.ComboBox) shape;
		((R.ComboBox.Model) box.getModel()).setType(type);
		box.setCell(row, col);
	}

	/** The items of the drop-down list, each ended by ';', and the one selected (1 is the first, 0 none). */
	public void setValidationItems(String items, int selected) throws CellException
	{
		((R.ComboBox) shape).setValidationItems(items, selected);
	}
}
