package tools;

public class Iterators
{
	public interface Selector
	{
	}
}
