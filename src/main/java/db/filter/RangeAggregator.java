package db.filter;

public class RangeAggregator
{
}
