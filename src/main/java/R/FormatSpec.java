package R;

/** What a paste of formats takes over. */
public class FormatSpec
{
	/** A spec holds no parts of its own: no file sets or reads any, so there is nothing to clear. */
	public void clear()
	{
	}
}
