package app.filter;

public interface DataFilterApi
{
}
