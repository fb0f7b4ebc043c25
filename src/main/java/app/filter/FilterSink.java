package app.filter;

public class FilterSink
{
}
