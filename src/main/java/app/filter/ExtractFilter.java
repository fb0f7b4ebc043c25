package app.filter;

public class ExtractFilter
{
}
