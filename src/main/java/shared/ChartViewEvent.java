package shared;

public class ChartViewEvent
{
}
