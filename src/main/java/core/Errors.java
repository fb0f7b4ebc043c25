package core;

public class Errors
{
}
