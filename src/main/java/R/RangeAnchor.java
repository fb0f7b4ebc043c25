package R;

public interface RangeAnchor
{
	public static class Params
	{
	}
	public static abstract class Fragmenter
	{
	}
}
