package R;

/** What a paste of formats takes over. */
public class FormatSpec
{
	public void clear()
	{
		throw new UnsupportedOperationException("#13");
	}
}
