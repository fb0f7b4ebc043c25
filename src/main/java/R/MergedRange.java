package R;

import app.gfx.RTree;
import core.CloneContext;

/**
 * A range of cells that the sheet keeps among its anchors, such as merged cells or the header of
 * an autofilter; it moves with its cells and is told when it does.
 */
public abstract class MergedRange extends CellRange implements RangeAnchor
{
	private final Worksheet sheet;
	private final RTree.Item.EType type;
	private final int flags;

	protected MergedRange(Worksheet sheet, int row1, int col1, int row2, int col2, RTree.Item.EType type, int flags)
	{
		super(row1, col1, row2, col2);
		this.sheet = sheet;
		this.type = type;
		this.flags = flags;
	}

	public RTree.Item.EType getType()
	{
		return type;
	}

	/** Takes the cells of range. */
	public void init(CellRange range)
	{
		copy(range);
	}

	public void insertAnchor(Worksheet sheet, boolean undo)
	{
		throw new UnsupportedOperationException("#11");
	}

	public void deleteAnchor(Worksheet sheet, boolean makeEmpty)
	{
		throw new UnsupportedOperationException("#11");
	}

	/** The anchor that stands for this one in a copy. */
	public RangeAnchor getClonedAnchor(CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}

	/** Whether the anchor goes when its cells go by the action in mask. */
	public boolean diesWithCells(short mask)
	{
		throw new UnsupportedOperationException("#11");
	}

	/** Called after the range has moved with its cells; the base has nothing to update. */
	protected void onRangeMoved()
	{
	}

	/** Called after the anchor has left its sheet; the base has nothing to update. */
	protected void onDetached()
	{
	}

	/** Grows the range by the rows and columns inserted inside it; negative counts shrink it. */
	public void addSize(int nrRowsDelta, int nrColsDelta)
	{
		setRow2(getRow2() + nrRowsDelta);
		setCol2(getCol2() + nrColsDelta);
	}
}
