package formula;

public class ExternalBookTypes
{
	public static class RWExternalBook
	{
	}
}
