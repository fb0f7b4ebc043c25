package R;

public class BookCache
{
	public static class Clipboard
	{
	}

	public CalcEngine getCalcEngine()
	{
		throw new UnsupportedOperationException("#9");
	}
}
