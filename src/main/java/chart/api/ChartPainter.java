package chart.api;

public class ChartPainter
{
}
