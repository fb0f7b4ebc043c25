package chart.api;

public class ArgumentChecks
{
}
