package app.filter;

public interface FilterSource
{
}
