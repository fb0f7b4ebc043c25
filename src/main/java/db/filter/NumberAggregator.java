package db.filter;

public class NumberAggregator
{
}
