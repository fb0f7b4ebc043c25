package drawing.escher;

public class Persistence
{
	public static class Adapter
	{
	}
	public static class Stub
	{
	}
}
