package links;

public class LinkEntry
{
	public static class Array extends core.CellArrayBase
	{
	}
}
