package app.filter;

public class CombinedFilter
{
}
