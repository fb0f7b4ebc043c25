package core;

public abstract class CopyableBase
{
}
