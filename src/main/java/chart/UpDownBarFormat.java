package chart;

public class UpDownBarFormat
{
}
