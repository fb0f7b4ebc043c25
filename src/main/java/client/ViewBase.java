package client;

public abstract class ViewBase
{
}
