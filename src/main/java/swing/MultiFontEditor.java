package swing;

import client.DisplayZoom;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

/**
 * A Swing editor of text whose characters can have different fonts.
 */
public class MultiFontEditor
{
	/** A styled text pane, whose characters each keep their own font. */
	private final JTextPane textPane = new JTextPane();

	public MultiFontEditor(AreaSet host, DisplayZoom zoom, int type)
	{
		// Framed as the active cell is, with Tab and Enter for the controller, as the one-font area.
		textPane.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		// Tab and Shift+Tab then reach the key listeners instead of moving the focus.
		textPane.setFocusTraversalKeysEnabled(false);
	}

	/** The text component that the text is edited in. */
	public JTextComponent getMFTextArea()
	{
		// Always the same pane, created with the editor.
		return textPane;
	}
}
