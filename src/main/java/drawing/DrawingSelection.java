package drawing;

import drawing.escher.ShapeImpl;

/** The shapes selected in a drawing, in the order they were selected. */
public class DrawingSelection
{
	private final java.util.ArrayList<ShapeImpl> shapes = new java.util.ArrayList<>();

	public int getCount()
	{
		return shapes.size();
	}

	public ShapeImpl getShape(int index)
	{
		return shapes.get(index);
	}

	/** Adds shape to the selection, unless it is selected already. */
	public void add(ShapeImpl shape)
	{
		// contains uses equals, so a shape equal to one already selected is not added again, and
		// the order of first selection is kept.
		if (!shapes.contains(shape))
			shapes.add(shape);
	}

	public void remove(ShapeImpl shape)
	{
		// Removing a shape that is not selected changes nothing.
		shapes.remove(shape);
	}

	public void clear()
	{
		shapes.clear();
	}
}
