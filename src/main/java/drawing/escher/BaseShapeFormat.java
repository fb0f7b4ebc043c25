package drawing.escher;

import com.mirafen.CellException;

/** The format of a shape (fill, line, placement), taken from a shape and given to shapes. */
public class BaseShapeFormat
{
	/** Takes the format of shape into this format. */
	public void put(ShapeImpl shape) throws CellException
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Gives this format to shape. */
	public void get(ShapeImpl shape)
	{
		throw new UnsupportedOperationException("#18");
	}
}
