package R;

import core.CloneContext;

public class ViewContext extends CloneContext
{
	// The sheets that a sheet copy goes to and comes from, when it copies one sheet.
	private Worksheet dstSheet;
	private Worksheet srcSheet;

	// Set when the copy takes the whole book.
	private boolean copyEntireBook;

	public ViewContext()
	{
	}

	/** A context for a copy of sheet src to sheet dst. */
	public ViewContext(Worksheet dst, Worksheet src)
	{
		dstSheet = dst;
		srcSheet = src;
	}

	// The books that a copy between books goes to and comes from.
	private Workbook dstBook;
	private Workbook srcBook;

	/** A context for a copy from book src to book dst. */
	public ViewContext(Workbook dst, Workbook src)
	{
		dstBook = dst;
		srcBook = src;
	}

	/** A context that carries out the copy that context describes. */
	public ViewContext(CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}

	/** The context of a copy that includes the drawing drawing. */
	public static CloneContext getCopyInfo(CloneContext context, FieldHandler drawing)
	{
		throw new UnsupportedOperationException("#12");
	}

	public boolean isCopyEntireBook()
	{
		return copyEntireBook;
	}

	public void setCopyEntireBook()
	{
		copyEntireBook = true;
	}

	/** Records that references to sheet src mean sheet dst in the copy. */
	public void mapSheet(Worksheet dst, Worksheet src)
	{
		throw new UnsupportedOperationException("#12");
	}

	/** Starts one of several copies of the same parts, such as one tile of a paste. */
	public void beginIteration()
	{
		throw new UnsupportedOperationException("#12");
	}

	public void endIteration()
	{
		throw new UnsupportedOperationException("#12");
	}

	public boolean isCopyBetweenBooks()
	{
		throw new UnsupportedOperationException("#12");
	}

	/** Whether source and copy are calculated by different calc engines. */
	public boolean isCopyBetweenCalcEngines()
	{
		throw new UnsupportedOperationException("#12");
	}

	/** Whether the copy is an undo that keeps everything but the cells. */
	public boolean isUndoNonCell()
	{
		throw new UnsupportedOperationException("#20");
	}

	/** Whether the copy is an undo that keeps only the cells of a region. */
	public boolean isUndoRegion()
	{
		throw new UnsupportedOperationException("#20");
	}

	/** Whether the copy puts back the state that an undo kept. */
	public boolean isUndoRollback()
	{
		throw new UnsupportedOperationException("#20");
	}

	/** The region whose cells an undo keeps. */
	public ColumnSpec getUndoRegion()
	{
		throw new UnsupportedOperationException("#20");
	}
	/** The sheet that a sheet copy goes to. */
	public Worksheet getDstSheet()
	{
		throw new UnsupportedOperationException("#12");
	}
}
