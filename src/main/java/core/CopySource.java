package core;

public class CopySource
{
}
