package ui;

public abstract class RichText extends client.ViewBase
{
	public interface TabModel
	{
	}
}
