package shared;

public interface ChartViewListener
{
}
