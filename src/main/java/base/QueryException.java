package base;

public class QueryException extends Exception
{
}
