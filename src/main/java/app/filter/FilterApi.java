package app.filter;

public class FilterApi
{
}
