package core;

public class CopyContext
{
}
