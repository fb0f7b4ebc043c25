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
}
