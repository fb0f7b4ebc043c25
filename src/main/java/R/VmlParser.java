package R;

public class VmlParser
{
	public static class ParseComments
	{
	}
	public static class ParseDrawings
	{
	}
	public static class ParseVmlShapes
	{
	}
}
