package R;

public class CellNode
{
}
