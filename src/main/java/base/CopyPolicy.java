package base;

public class CopyPolicy
{
	public static class CopyMethod
	{
	}
}
