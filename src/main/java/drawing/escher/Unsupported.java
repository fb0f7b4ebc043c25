package drawing.escher;

public class Unsupported
{
	public static class Stub
	{
	}
}
