package R;

/** The anchor that keeps a range of merged cells together. */
public class MergedCellAnchor extends MergedRange
{
	public MergedCellAnchor(Worksheet sheet, int row1, int col1, int row2, int col2)
	{
		// Flags 0: it refuses partial changes, is copied with formats and is not protected.
		super(sheet, row1, col1, row2, col2, RangeAnchor.eMergedCell, 0);
	}
}
