package app.core;

public class FilterComparator
{
}
