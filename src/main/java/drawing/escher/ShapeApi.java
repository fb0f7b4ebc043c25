package drawing.escher;

import core.ShapeAnchor;
import core.NotAllowedException;

/** The public face of a shape. */
public interface ShapeApi
{
	/**
	 * The anchor places the shape; setShapeAnchor may refuse a new one with either exception.
	 */
	ShapeAnchor getShapeAnchor();

	void setShapeAnchor(ShapeAnchor anchor) throws NotAllowedException, AnchorException;
}
