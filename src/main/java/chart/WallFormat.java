package chart;

public class WallFormat
{
}
