package drawing.escher;

/** A view that shows a shape. */
public interface ShapeView
{
	/** Repaints the area of the shape. */
	void invalidate();

	/** Drops the layout of the shape, so it is computed again. */
	void invalidateView();
}
