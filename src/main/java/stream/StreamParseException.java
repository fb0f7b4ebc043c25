package stream;

public class StreamParseException extends Exception
{
}
