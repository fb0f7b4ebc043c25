package R;

public class ChartSheetFcChartImpl
{
}
