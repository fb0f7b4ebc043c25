package app.filter;

public class AutoFilterWrapper
{
}
