package app.filter;

public class FilterProducer
{
}
