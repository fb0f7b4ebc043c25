package chart.api;

public class DataLabelApi
{
}
