package chart.api;

public class ChartDataSource
{
}
