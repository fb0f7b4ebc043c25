package drawing.escher;

/** A shape drawn from one of the preset auto shape outlines, or a polygon through its vertices. */
public class AutoShape extends ShapeImpl
{
	/** The corners of a polygon, in a space that its bounding box fills the anchor with; null for a preset outline. */
	private java.awt.Point[] vertices;

	/** A shape of the preset outline type (an auto shape type: 1 rectangle, 3 oval, 19 arc, 20 line, 202 text box). */
	public AutoShape(ShapeContainer drawing, ClientAnchor anchor, short type)
	{
		// The base is given type 1 for every auto shape; the preset outline is kept apart in
		// m_eShape, which isAllowText reads.
		super(drawing, anchor, (short)1);
		m_eShape = type;
	}

	protected AutoShape(AutoShape shape, core.CloneContext copyInfo)
	{
		super(shape, copyInfo);
		// The copy holds the same vertex array as the source, so a change made through getVertices
		// shows in both.
		vertices = shape.vertices;
	}

	@Override
	protected core.Copyable copy(core.CloneContext copyInfo)
	{
		return new AutoShape(this, copyInfo);
	}

	/** Lines and arcs hold no text. */
	@Override
	public boolean isAllowText()
	{
		// A polygon, with its vertices set, holds no text either, whatever its type.
		return m_eShape != 20 && m_eShape != 19 && vertices == null;
	}

	public java.awt.Point[] getVertices()
	{
		return vertices;
	}

	public void setVertices(java.awt.Point[] vertices)
	{
		this.vertices = vertices;
		// New vertices change the outline, so the layout is redone.
		invalidateObjLayout();
	}
}
