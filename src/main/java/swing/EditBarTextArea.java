package swing;

import core.EditBarView;
import core.LocaleSettings;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * The Swing text field of an edit bar.
 */
public class EditBarTextArea extends JTextField
{
	/**
	 * The 2 empty pixels left and right keep the text off the gray line.
	 */
	public EditBarTextArea(LocaleSettings group, EditBarView editBar)
	{
		// Framed as the reference box that the edit bar paints beside it.
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 2, 0, 2)));
	}
}
