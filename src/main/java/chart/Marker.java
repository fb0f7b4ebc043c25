package chart;

public class Marker
{
	public static class RWMarkerImpl
	{
	}
}
