package core;

public class BadArgumentException extends Exception
{
}
