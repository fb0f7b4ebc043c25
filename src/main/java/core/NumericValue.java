package core;

public class NumericValue
{
}
