package chart.api;

public class AxisScale
{
}
