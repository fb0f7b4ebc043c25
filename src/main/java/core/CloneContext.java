package core;

/** What a copy of book parts shares while it runs. */
public class CloneContext
{
	/** Whether the copy is the one an undo keeps. */
	public boolean isUndo()
	{
		throw new UnsupportedOperationException("#20");
	}

	/** The part of a sheet that the copy takes alone, or null when it takes the whole sheet. */
	public copy.Subset getSubset()
	{
		throw new UnsupportedOperationException("#12");
	}

	/** Whether the copy is the one an undo saves. */
	public boolean isUndoSave()
	{
		throw new UnsupportedOperationException("#20");
	}

	/** Whether the copy is an undo putting back what it saved. */
	public boolean isUndoRollback()
	{
		throw new UnsupportedOperationException("#20");
	}

	/** What the copy is made for; parts copy themselves according to it. */
	public int getHint()
	{
		throw new UnsupportedOperationException("#12");
	}

	/** Records copy as the copy of source; the handle finds it again. */
	public long addDstCopy(DstCopyable source, DstCopy copy)
	{
		throw new UnsupportedOperationException("#12");
	}

	/** Whether handle was given out by this context. */
	public boolean isValidCopyHandle(long handle)
	{
		throw new UnsupportedOperationException("#12");
	}

	/** The copy recorded for source under handle. */
	public DstCopy getDstCopy(long handle, DstCopyable source)
	{
		throw new UnsupportedOperationException("#12");
	}
}
