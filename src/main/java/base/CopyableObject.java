package base;

public abstract class CopyableObject
{
}
