package chart.api;

public class ChartPrintSetup
{
}
