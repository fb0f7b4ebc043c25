package pivot;

public class PivotRangeView
{
}
