package pivot;

public class PivotTableReader
{
}
