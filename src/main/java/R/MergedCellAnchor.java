package R;

public class MergedCellAnchor
{
}
