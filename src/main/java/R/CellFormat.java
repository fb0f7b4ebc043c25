package R;

public class CellFormat
{
}
