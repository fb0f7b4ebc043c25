package R;

/**
 * Mouse tool that fills the cells the selection is dragged over with its content.
 */
public class FillMouser extends M.Mouser
{
	public FillMouser(CellEditController controller)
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
