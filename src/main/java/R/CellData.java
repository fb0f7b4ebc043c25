package R;

public class CellData
{
}
