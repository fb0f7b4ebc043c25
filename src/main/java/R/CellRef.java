package R;

public class CellRef
{
}
