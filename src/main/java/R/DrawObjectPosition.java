package R;

/**
 * The cells that a drawing object covers, with the offsets into its first and last row and
 * column, worked out from its position and size in rows and columns.
 */
public class DrawObjectPosition extends CellRange
{
	/** Takes the position xPos, yPos and the size xDim, yDim, in columns and rows with fractions. */
	public void set(double xPos, double yPos, double xDim, double yDim)
	{
		throw new UnsupportedOperationException("#18");
	}
}
