package widget;

public abstract class AbstractScrollbarModel
{
}
