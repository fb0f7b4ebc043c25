package chart.api;

public class PlotApi
{
}
