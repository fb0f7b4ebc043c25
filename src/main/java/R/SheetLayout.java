package R;

public class SheetLayout
{
	public static class OOHeaderFooter
	{
	}
}
