package swing;

import java.awt.Cursor;
import java.util.ArrayList;

/**
 * The drag and drop listeners of a panel, told of each event in the order they were added.
 */
public class DragDropListenerList
{
	private final ArrayList<DragDropListener> listeners = new ArrayList<DragDropListener>();

	public void add(DragDropListener listener)
	{
		listeners.add(listener);
	}

	public void remove(DragDropListener listener)
	{
		// Removes the first occurrence only; a listener added twice is also called twice.
		listeners.remove(listener);
	}

	/** Tells every listener of event; the cursor is the last one that a listener gave, or null. */
	public Cursor fireEvent(DragDropEvent event)
	{
		Cursor cursor = null;
		// Every listener is called even after one gave a cursor; a later cursor wins.
		for (DragDropListener listener : listeners)
		{
			Cursor c = listener.processDragDropEvent(event);
			if (c != null)
				cursor = c;
		}
		return cursor;
	}
}
