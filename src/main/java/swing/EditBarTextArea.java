package swing;

import core.EditBarView;
import core.LocaleSettings;

/**
 * The Swing text field of an edit bar.
 */
public class EditBarTextArea
{
	public EditBarTextArea(LocaleSettings group, EditBarView editBar)
	{
		throw new UnsupportedOperationException("#10");
	}
}
