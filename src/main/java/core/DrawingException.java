package core;

public class DrawingException extends Exception
{
}
