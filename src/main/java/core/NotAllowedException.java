package core;

public class NotAllowedException extends Exception
{
}
