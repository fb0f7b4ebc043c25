package db.filter;

public class CalcResult
{
}
