package engine;

public class WeightTable
{
}
