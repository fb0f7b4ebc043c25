package R;

import core.LocaleSettings;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The texts of the user interface, looked up by message id in the messages resource under
 * "Resources." and the id.
 */
public class Resources
{
	private final ResourceBundle bundle;

	private Resources(ResourceBundle bundle)
	{
		this.bundle = bundle;
	}

	/** The texts for the UI locale of the group. */
	public static Resources getResources(LocaleSettings group)
	{
		return getResources(group, group.getUILocale());
	}

	/** The texts for the locale with the Windows locale id lcid; the resource has one language, which serves every locale. */
	public static Resources getResources(LocaleSettings group, int lcid)
	{
		return new Resources(ResourceBundle.getBundle("com.mirafen.messages"));
	}

	public String getString(int id)
	{
		// The key is "Resources." and the id, so id 12 reads "Resources.12"; a key that is not
		// there throws MissingResourceException.
		return bundle.getString("Resources." + id);
	}

	/** The text with {0} replaced by arg. */
	public String formatString(int id, String arg)
	{
		// MessageFormat gives single quotes and braces in the text their pattern meaning.
		return MessageFormat.format(getString(id), arg);
	}
}
