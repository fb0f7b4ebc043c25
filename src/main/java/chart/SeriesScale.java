package chart;

public class SeriesScale
{
}
