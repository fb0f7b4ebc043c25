package R;

public class OffsetCellRange
{
}
