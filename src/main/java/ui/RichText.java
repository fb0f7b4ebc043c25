package ui;

public abstract class RichText
{
	public interface TabModel
	{
	}
}
