package R;

public class CellFormatter
{
}
