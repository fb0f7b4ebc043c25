package pivot;

public class PivotCache
{
}
