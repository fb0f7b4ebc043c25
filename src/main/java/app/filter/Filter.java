package app.filter;

public interface Filter
{
}
