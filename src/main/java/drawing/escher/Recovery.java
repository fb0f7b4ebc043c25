package drawing.escher;

public class Recovery
{
	public static class RunawaySpids
	{
	}
}
