package swing;

import client.DisplayZoom;

import javax.swing.text.JTextComponent;

/**
 * A Swing editor of text whose characters can have different fonts.
 */
public class MultiFontEditor
{
	public MultiFontEditor(AreaSet host, DisplayZoom zoom, int type)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The text component that the text is edited in. */
	public JTextComponent getMFTextArea()
	{
		throw new UnsupportedOperationException("#10");
	}
}
