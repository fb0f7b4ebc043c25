package drawing.escher;

/** The id of a shape, handed out by the handle factory of its drawing. */
public class ShapeHandle
{
	private int id;

	ShapeHandle(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	/** Gives shape the id of another, as a copy that stands for it does. */
	public static void setId(ShapeImpl shape, int id)
	{
		shape.properties.id = id;
	}
}
