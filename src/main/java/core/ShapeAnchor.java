package core;

public class ShapeAnchor
{
	public static class EPlacement
	{
	}
}
