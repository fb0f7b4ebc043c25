package R;

public class AnchorTree
{
	public interface Item
	{
	}
}
