package pivot;

public class PivotResources
{
}
