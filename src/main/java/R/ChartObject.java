package R;

public class ChartObject
{
}
