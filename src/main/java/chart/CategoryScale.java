package chart;

public class CategoryScale
{
}
