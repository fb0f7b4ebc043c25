package drawing.escher;

public class HandleFactory
{
	public interface Client
	{
	}
}
