package db.filter;

public class StackValue
{
}
