/*
 * Holds shapes of one drawing so they can be grouped or ungrouped together. group checks every
 * member, takes each out of the patriarch group and adds it to a new GroupShape through addShape,
 * which widens the group's bounds; the group then joins the drawing. ungroup returns the former
 * children of each group shape in the set and passes over other shapes. Both methods mark the
 * drawing modified and its layout stale.
 */
package drawing.escher;

import com.mirafen.CellException;
import core.CellArrayBase;

/** A set of shapes of one drawing. */
public class ShapeRange implements ShapeRangeApi
{
	private final ShapeContainer drawing;
	private final CellArrayBase shapes = new CellArrayBase(ShapeImpl.class);

	public ShapeRange(ShapeContainer drawing)
	{
		this.drawing = drawing;
	}

	public void add(ShapeImpl shape)
	{
		shapes.add(shape);
	}

	public ShapeRangeApi getAPI()
	{
		return this;
	}

	public int getShapeCount()
	{
		return shapes.getSize();
	}

	public ShapeApi getShape(int index)
	{
		return ((ShapeImpl) shapes.getObject(index)).getAPI();
	}

	public ShapeApi group() throws CellException
	{
		// The shapes go into the group in their z-order, and the group takes the place of the
		// backmost of them. Only shapes on the sheet itself, two or more, can be grouped.
		GroupShape patriarch = drawing.getPatriarchGroupShape();
		if (shapes.getSize() < 2)
			throw new ShapeOperationException(ShapeOperationException.eNotSupportedByObject);
		java.util.ArrayList<ShapeImpl> members = new java.util.ArrayList<>();
		for (int i = 0; i < shapes.getSize(); i++)
		{
			ShapeImpl shape = (ShapeImpl) shapes.getObject(i);
			if (shape.getParentGroupShape() != patriarch)
				throw new ShapeOperationException(ShapeOperationException.eNotSupportedByGroupedShape);
			drawing.getClient().checkAllowChanges(shape);
			members.add(shape);
		}
		// Members at patriarch indices 5, 2 and 7 sort to 2, 5, 7, so first is 2; after the three
		// deletes, shapes 0 and 1 still come before it.
		members.sort(java.util.Comparator.comparingInt(patriarch.m_shapes::find));
		int first = patriarch.findShapeIndexWithException(members.get(0));
		GroupShape group = new GroupShape(drawing);
		for (ShapeImpl shape : members)
		{
			shape.invalidate();
			// The index is looked up again on each pass because earlier deletes shift it.
			patriarch.m_shapes.delete(patriarch.findShapeIndexWithException(shape), 1);
			group.addShape(shape, null);
		}
		drawing.addShape(group, first);
		drawing.invalidateObjLayout();
		drawing.setModified();
		return group.getAPI();
	}

	public ShapeRangeApi ungroup() throws CellException
	{
		ShapeRange result = new ShapeRange(drawing);
		for (int i = 0; i < shapes.getSize(); i++)
		{
			ShapeImpl shape = (ShapeImpl) shapes.getObject(i);
			if (!shape.isGroup())
				continue;
			GroupShape group = (GroupShape) shape;
			// The children are read first because ungroupShapes clears the group's list.
			for (int j = 0; j < group.getShapeCount(); j++)
				result.add(group.getShapeImpl(j));
			group.ungroupShapes(null);
		}
		drawing.invalidateObjLayout();
		drawing.setModified();
		return result;
	}
}
