package chart.api;

public class ChartModel
{
}
