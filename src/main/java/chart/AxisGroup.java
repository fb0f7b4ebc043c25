package chart;

public class AxisGroup
{
}
