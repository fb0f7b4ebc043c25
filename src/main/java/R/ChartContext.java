package R;

public class ChartContext
{
}
