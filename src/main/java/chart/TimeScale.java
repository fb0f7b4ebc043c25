package chart;

public class TimeScale
{
}
