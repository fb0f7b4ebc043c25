package R;

public class ChartShapeView
{
}
