package chart.api;

public class ModelSourceFactory
{
}
