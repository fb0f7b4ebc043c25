package R;

public class RowColumnList
{
	public interface RCModel
	{
	}
}
