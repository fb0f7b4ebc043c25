package pivot;

public class PivotCacheRegistry
{
}
