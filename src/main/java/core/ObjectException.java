package core;

/** A drawing object that is not there, or cannot take the operation. */
public class ObjectException extends DrawingException
{
}
