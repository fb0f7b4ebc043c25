package shared;

import ui.ClipboardAdapter;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

/** The clipboard that all views share. */
public class ClipboardSupport
{
	/** The system clipboard until a program sets another one. */
	public static final ClipboardAdapter s_clipboardAdapter = new ClipboardAdapter()
	{
		private Clipboard clipboard;

		public Clipboard getClipboard()
		{
			// Fetched on first use, and again after setClipboard(null), which goes back to the
			// system clipboard.
			if (clipboard == null)
				clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			return clipboard;
		}

		public void setClipboard(Clipboard clipboard)
		{
			this.clipboard = clipboard;
		}

		public void clearContents()
		{
			// Empties it by putting an empty string there, with no owner to notify.
			getClipboard().setContents(new StringSelection(""), null);
		}
	};
}
