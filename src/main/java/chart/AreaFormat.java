package chart;

public class AreaFormat
{
}
