package app.sheet;

public abstract class ViewEvent
{
}
