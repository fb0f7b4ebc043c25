package chart.api;

public class DisplayUnitScale
{
}
