package ui;

/** A device context that can tell whether its font shows all characters of a text. */
public interface FontCheckingContext
{
	/** Makes sure that the current font can show text, changing to one that can if needed. */
	void checkFontSupporting(String text);
}
