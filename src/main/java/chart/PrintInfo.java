package chart;

public class PrintInfo
{
}
