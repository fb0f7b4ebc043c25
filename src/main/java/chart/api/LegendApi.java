package chart.api;

public class LegendApi
{
}
