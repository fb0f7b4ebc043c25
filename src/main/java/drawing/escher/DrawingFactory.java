package drawing.escher;

import core.LoadContext;

/** Makes the drawings that a reader finds. */
public interface DrawingFactory
{
	/**
	 * dgid is the drawing id read from the file; DrawingGroup.addDrawing ties the clusters of that
	 * id to the drawing.
	 */
	ShapeContainer createDrawing(DrawingGroup group, int dgid, LoadContext context) throws Exception;
}
