package base;

public class InvalidArgumentException extends Exception
{
}
