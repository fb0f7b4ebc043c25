package BI;

public class ShapeException extends Exception
{
}
