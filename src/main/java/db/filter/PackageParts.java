package db.filter;

public class PackageParts
{
	public static class Argument
	{
	}
	public interface CopyableValue
	{
	}
}
