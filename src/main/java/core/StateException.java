package core;

public class StateException extends Exception
{
}
