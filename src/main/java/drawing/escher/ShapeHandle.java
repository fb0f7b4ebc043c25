package drawing.escher;

/** The id of a shape, handed out by the handle factory of its drawing. */
public class ShapeHandle
{
	private final int id;

	ShapeHandle(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}
}
