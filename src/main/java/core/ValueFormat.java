package core;

public class ValueFormat
{
}
