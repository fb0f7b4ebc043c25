package ui;

/** The system clipboard as a device reaches it. */
public interface ClipboardAdapter
{
	/** Empties the clipboard. */
	void clearContents();

	/**
	 * The adapter of ClipboardSupport never returns null: it falls back to the system clipboard.
	 */
	java.awt.datatransfer.Clipboard getClipboard();

	/** Makes the views copy to and paste from this clipboard instead. */
	void setClipboard(java.awt.datatransfer.Clipboard clipboard);
}
