package core;

public class ObjectException extends Exception
{
}
