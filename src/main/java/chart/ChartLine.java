package chart;

public class ChartLine
{
}
