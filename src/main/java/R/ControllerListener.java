package R;

import com.mirafen.GRObject;

import core.TextRun;

/**
 * Hears of what the user does through a controller: editing a cell and clicking objects and
 * hyperlinks. A true result from startEdit, endEdit or hyperlinkClicked stops the action.
 */
public interface ControllerListener
{
	boolean startEdit(TextRun text, boolean postfix);

	boolean endEdit(TextRun text, boolean postfix);

	/**
	 * Unlike startEdit and endEdit this has no result, so a cancel cannot be refused.
	 */
	void cancelEdit();

	boolean hyperlinkClicked(String hyperRef, int sheetIndex);

	/**
	 * Object clicks give no result, so they cannot be stopped.
	 */
	void objectClicked(GRObject grObject);

	void objectDblClicked(GRObject grObject);
}
