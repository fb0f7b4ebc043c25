package R;

public abstract class ListModelBase
{
}
