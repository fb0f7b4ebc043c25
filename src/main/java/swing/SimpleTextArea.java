package swing;

import client.DisplayZoom;

import javax.swing.JTextArea;

/**
 * A Swing text area of one font that lies over a cell or in a dialog while its text is edited;
 * zoom scales its font with the view.
 */
public class SimpleTextArea extends JTextArea
{
	public SimpleTextArea(AreaSet host, DisplayZoom zoom, int type)
	{
		throw new UnsupportedOperationException("#10");
	}
}
