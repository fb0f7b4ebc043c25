package R;

public class CellFrame
{
}
