package R;

public class BookCache
{
	public static class Clipboard
	{
	}
}
