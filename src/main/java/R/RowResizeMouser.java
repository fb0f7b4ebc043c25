package R;

/**
 * Mouse tool that drags the bottom edge of a row heading to change the height of the row.
 */
public class RowResizeMouser extends M.Mouser
{
	public RowResizeMouser(CellEditController controller)
	{
		super(controller, (short) 0, false);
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
