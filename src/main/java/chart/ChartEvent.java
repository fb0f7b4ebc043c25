package chart;

public class ChartEvent
{
}
