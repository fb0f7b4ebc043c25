package chart.api;

public class ChartController
{
}
