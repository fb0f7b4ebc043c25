package pivot;

import core.LocaleSettings;

import java.util.ResourceBundle;

/** The texts of pivot tables, looked up by message id in the messages resource under "PivotResources." and the id. */
public class PivotResources
{
	private final ResourceBundle bundle;

	private PivotResources(ResourceBundle bundle)
	{
		this.bundle = bundle;
	}

	/** The texts for the UI locale of the group; the resource has one language, which serves every locale. */
	public static PivotResources getResources(LocaleSettings group)
	{
		// group is not used: every locale gets the same bundle.
		return new PivotResources(ResourceBundle.getBundle("com.mirafen.messages"));
	}

	public String getString(int id)
	{
		// A missing key makes ResourceBundle throw MissingResourceException; the method never
		// returns null.
		return bundle.getString("PivotResources." + id);
	}
}
