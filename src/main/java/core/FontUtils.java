package core;

/** Helpers for the fonts that the views show text in. */
public class FontUtils
{
	/** The name of the font for the user interface in the given locale. */
	public static String getUIFont(int locale)
	{
		// The logical font, which the runtime maps to fonts that cover the locale's script.
		return java.awt.Font.DIALOG;
	}

	/** The converter to the character encoding with this code page number, or null when there is none. */
	public static base.TextConverter getTextConverter(short encoding)
	{
		// Code pages above 32767, such as 65001 for UTF-8, come as negative shorts.
		int codePage = encoding & 0xFFFF;
		// Code page 65001 is named UTF-8; other pages get Java's Cp name, as in Cp1252.
		String name = codePage == 65001 ? "UTF-8" : "Cp" + codePage;
		// An unknown name gives null instead of an exception.
		return java.nio.charset.Charset.isSupported(name) ? new base.TextConverter(java.nio.charset.Charset.forName(name)) : null;
	}

	/** Where a new book without locale settings of its own gets them; set by setDefaultLocaleInfoFactory. */
	private static java.util.function.Supplier<LocaleSettings> localeInfoFactory;

	/** Makes the locale info of new books come from the locale of the machine. */
	public static void setDefaultLocaleInfoFactory()
	{
		// This must run before createDefaultLocaleSettings, which needs the factory it sets.
		localeInfoFactory = LocaleSettings::new;
	}

	/** New locale settings for a book that has none of its own. */
	public static LocaleSettings createDefaultLocaleSettings()
	{
		return localeInfoFactory.get();
	}
}
