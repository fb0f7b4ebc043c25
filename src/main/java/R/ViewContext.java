package R;

import core.CloneContext;

/**
 * A copy context for sheets and books; one made over another context records its copies in that
 * one.
 */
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
		// The books come from the sheets, so a copy within one book is not a copy between books.
		dstBook = dst.m_book;
		srcBook = src.m_book;
	}

	// The books that a copy between books goes to and comes from.
	private Workbook dstBook;
	private Workbook srcBook;

	/** A context for a copy from book src to book dst. */
	public ViewContext(Workbook dst, Workbook src)
	{
		dstBook = dst;
		srcBook = src;
		// The source book is recorded as copied to dst.
		setDstCopy(src, dst);
	}

	// The context whose copy this one carries out; the copies are recorded there.
	private CloneContext base;

	/** A context that carries out the copy that context describes. */
	public ViewContext(CloneContext context)
	{
		// Only the subset, the hint and the undo flags are taken over; the books stay null, so
		// this is neither a copy between books nor between calc engines.
		base = context;
		m_subset = context.getSubset();
		m_nHint = context.getHint();
		m_bUndoSave = context.isUndoSave();
		m_bUndoRollback = context.isUndoRollback();
	}

	@Override
	public void setDstCopy(Object source, Object copy)
	{
		// Passing the copy on keeps a single record for the sheet and its drawing.
		if (base != null)
			base.setDstCopy(source, copy);
		else
			super.setDstCopy(source, copy);
	}

	@Override
	public Object findDstCopy(Object source)
	{
		return base != null ? base.findDstCopy(source) : super.findDstCopy(source);
	}

	/** The context of a copy that includes the drawing drawing. */
	public static CloneContext getCopyInfo(CloneContext context, FieldHandler drawing)
	{
		// The sheet copies its drawing within the same copy, so the copies of the drawing's parts
		// are recorded where those of the sheet are.
		return context instanceof ViewContext || drawing == null ? context : new ViewContext(context);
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
		// Only the first mapped sheet sets the books; later mappings keep them.
		setDstCopy(src, dst);
		dstSheet = dst;
		srcSheet = src;
		if (dstBook == null)
		{
			dstBook = dst.m_book;
			srcBook = src.m_book;
		}
	}

	// The number of copies recorded when the iteration began.
	private int iterationStart;

	/** Starts one of several copies of the same parts, such as one tile of a paste. */
	public void beginIteration()
	{
		// One level only: a second begin before an end moves the start forward.
		iterationStart = getDstCopyCount();
	}

	/** Ends the iteration: the parts it copied are copied anew by the next one. */
	public void endIteration()
	{
		// Copies recorded since the start are forgotten, so the next tile makes its own and does
		// not share those of this one.
		forgetDstCopies(iterationStart);
	}

	public boolean isCopyBetweenBooks()
	{
		// With no books set, both are null and this is false.
		return srcBook != dstBook;
	}

	/** Whether source and copy are calculated by different calc engines. */
	public boolean isCopyBetweenCalcEngines()
	{
		// False when either book is unknown.
		return srcBook != null && dstBook != null && srcBook.getCalcEngine() != dstBook.getCalcEngine();
	}

	/** Whether the copy is an undo that keeps everything but the cells. */
	public boolean isUndoNonCell()
	{
		return undoNonCell;
	}

	/** Whether the copy is an undo that keeps only the cells of a region. */
	public boolean isUndoRegion()
	{
		// A set region is what marks a region undo.
		return undoRegion != null;
	}

	/** The region whose cells an undo keeps. */
	public ColumnSpec getUndoRegion()
	{
		return undoRegion;
	}

	/** What an undo keeps, as the undo that makes the context says: all but the cells, or the cells of a region. */
	protected boolean undoNonCell;
	protected ColumnSpec undoRegion;

	/** The sheet that a sheet copy goes to. */
	public Worksheet getDstSheet()
	{
		return dstSheet;
	}
}
