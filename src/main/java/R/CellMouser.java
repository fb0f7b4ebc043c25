package R;

/**
 * Mouse tool for clicks on what a cell holds itself, such as a hyperlink, before the selection tools are tried.
 */
public class CellMouser extends M.Mouser
{
	public CellMouser(CellEditController controller)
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
