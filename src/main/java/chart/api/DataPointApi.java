package chart.api;

public class DataPointApi
{
}
