package chart;

public interface ChartListener
{
}
