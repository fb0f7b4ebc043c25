package core;

public class StringParser
{
}
