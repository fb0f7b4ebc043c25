package chart.api;

public class ChartFormat
{
}
