package core;

public abstract class SharedItem
{
}
