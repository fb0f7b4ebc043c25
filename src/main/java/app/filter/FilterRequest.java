package app.filter;

public class FilterRequest
{
}
