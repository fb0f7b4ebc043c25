package BI;

public class WrappedException extends Exception
{
}
