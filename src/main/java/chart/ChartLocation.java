package chart;

public class ChartLocation
{
	public static class RWLocation
	{
	}
}
