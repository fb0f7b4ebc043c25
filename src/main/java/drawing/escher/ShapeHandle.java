package drawing.escher;

/** The id of a shape, handed out by the handle factory of its drawing. */
public class ShapeHandle implements core.CellCopyable
{
	private int id;
	/** The factory that handed the id out. */
	private final HandleFactory factory;

	ShapeHandle(HandleFactory factory, int id)
	{
		this.factory = factory;
		this.id = id;
	}

	/** The handle of the copy of a shape: a new id from the factory of the drawing the copy goes to. */
	public core.CellCopyable newInstance(core.CloneContext context)
	{
		// The factory's copy must already be registered, as makeDstCopyForClient does; otherwise
		// findDstCopy gives null here.
		return ((HandleFactory) context.findDstCopy(factory)).createHandle();
	}

	/** The copy keeps the id that its factory gave it. */
	public void copy(core.CellState state, core.CloneContext context)
	{
	}

	HandleFactory getFactory()
	{
		return factory;
	}

	public int getId()
	{
		return id;
	}

	/** Gives shape the id of another, as a copy that stands for it does. */
	public static void setId(ShapeImpl shape, int id)
	{
		// Sets the id in the shape's properties; no handle's id changes.
		shape.properties.id = id;
	}
}
