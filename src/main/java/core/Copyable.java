package core;

public class Copyable
{
}
