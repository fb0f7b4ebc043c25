package R;

public class Cell
{
	public static class Factory
	{
	}
}
