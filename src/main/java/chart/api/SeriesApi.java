package chart.api;

public class SeriesApi
{
}
