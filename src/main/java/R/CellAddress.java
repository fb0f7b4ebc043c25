package R;

public class CellAddress
{
}
