package chart;

public class ErrorBars
{
}
