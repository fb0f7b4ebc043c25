package engine;

public class AbortException extends Exception
{
}
