package pivot;

public class PivotRange
{
}
