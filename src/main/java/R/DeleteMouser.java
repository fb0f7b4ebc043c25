package R;

/**
 * Mouse tool that clears the cells when the fill handle is dragged back into the selection.
 */
public class DeleteMouser extends M.Mouser
{
	public DeleteMouser(CellEditController controller)
	{
		super(controller, (short) 0, true);
	}

	@Override
	public boolean down()
	{
		throw new UnsupportedOperationException("#10");
	}

	@Override
	public boolean move()
	{
		throw new UnsupportedOperationException("#10");
	}

	@Override
	public boolean up()
	{
		throw new UnsupportedOperationException("#10");
	}

	@Override
	public boolean hit()
	{
		throw new UnsupportedOperationException("#10");
	}
}
