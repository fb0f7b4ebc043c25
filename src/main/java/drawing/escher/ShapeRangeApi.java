package drawing.escher;

import com.mirafen.CellException;

/** The public face of a set of shapes. */
public interface ShapeRangeApi
{
	/** Puts the shapes into a new group, in their place on the sheet, and returns the group. */
	ShapeApi group() throws CellException;

	/** Puts the shapes of the groups among the shapes back on the sheet; returns them. */
	ShapeRangeApi ungroup() throws CellException;

	int getShapeCount();

	/**
	 * index runs from 0 to getShapeCount() - 1.
	 */
	ShapeApi getShape(int index);
}
