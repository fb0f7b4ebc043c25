package R;

public class CellRect
{
}
