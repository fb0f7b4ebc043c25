package R;

public class Row
{
	public static class Array
	{
	}
}
