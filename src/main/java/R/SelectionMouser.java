package R;

/**
 * Mouse tool that selects cells, rows and columns by clicking and dragging over the grid and its headings.
 */
public class SelectionMouser extends M.Mouser
{
	public SelectionMouser(CellEditController controller)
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
