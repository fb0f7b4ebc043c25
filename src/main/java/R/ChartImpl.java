package R;

public class ChartImpl
{
	public static class API
	{
	}
}
