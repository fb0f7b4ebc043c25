package chart;

public class TrendLine
{
}
