package R;

/**
 * Mouse tool that drags the right edge of a column heading to change the width of the column.
 */
public class ColResizeMouser extends M.Mouser
{
	public ColResizeMouser(CellEditController controller)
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
