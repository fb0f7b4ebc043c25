package chart;

public class ChartElement
{
}
