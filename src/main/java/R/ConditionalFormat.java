package R;

public class ConditionalFormat
{
	public static class Array
	{
	}
}
