package core;

public class CopyStrategies
{
	public static abstract class ArrayStrategy
	{
	}
}
