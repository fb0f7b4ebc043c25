package chart.api;

public class ChartView
{
}
