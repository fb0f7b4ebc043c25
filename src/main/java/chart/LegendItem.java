package chart;

public class LegendItem
{
}
