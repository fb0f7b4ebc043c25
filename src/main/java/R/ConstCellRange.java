package R;

public class ConstCellRange
{
}
