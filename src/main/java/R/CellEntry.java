package R;

public class CellEntry
{
}
