package R;

public class CellArea
{
}
