package swing;

import client.DisplayZoom;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

/**
 * A Swing text area of one font that lies over a cell or in a dialog while its text is edited;
 * zoom scales its font with the view.
 */
public class SimpleTextArea extends JTextArea
{
	public SimpleTextArea(AreaSet host, DisplayZoom zoom, int type)
	{
		// The text area over a cell is framed as the active cell is; Tab and Enter go to the controller.
		setBorder(BorderFactory.createLineBorder(Color.BLACK));
		// Without this, Tab and Shift+Tab would move the focus and never reach the key listeners.
		setFocusTraversalKeysEnabled(false);
	}
}
