package swing;

import java.awt.Cursor;

/**
 * Hears of the drags and drops on a panel.
 */
public interface DragDropListener
{
	/** The cursor to show for the drag, or null to leave it to the other listeners. */
	Cursor processDragDropEvent(DragDropEvent event);
}
