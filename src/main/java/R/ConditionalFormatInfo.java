package R;

public class ConditionalFormatInfo
{
	public static class Array
	{
	}
}
