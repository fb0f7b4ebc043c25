package pivot;

public class PivotRangeController
{
}
