package core;

public class LoadContext
{
}
