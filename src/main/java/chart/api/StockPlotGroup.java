package chart.api;

public class StockPlotGroup
{
}
