package app.filter;

public class InPlaceFilter
{
}
