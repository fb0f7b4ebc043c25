package ui;

/** The system clipboard as a device reaches it. */
public interface ClipboardAdapter
{
	/** Empties the clipboard. */
	void clearContents();
}
