package pivot;

public class PivotNameSource
{
}
