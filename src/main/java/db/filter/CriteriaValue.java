package db.filter;

public class CriteriaValue
{
}
