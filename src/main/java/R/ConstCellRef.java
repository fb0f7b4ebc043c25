package R;

public class ConstCellRef
{
}
