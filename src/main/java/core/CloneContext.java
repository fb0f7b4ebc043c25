package core;

/** What a copy of book parts shares while it runs. */
public class CloneContext
{
	/** Whether the copy is the one an undo keeps. */
	public boolean isUndo()
	{
		throw new UnsupportedOperationException("#20");
	}
}
