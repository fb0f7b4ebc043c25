package chart.api;

public class AxisApi
{
}
