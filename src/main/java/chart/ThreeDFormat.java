package chart;

public class ThreeDFormat
{
}
