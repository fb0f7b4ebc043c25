package R;

public class CellBlock
{
}
