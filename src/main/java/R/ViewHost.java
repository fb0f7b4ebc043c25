package R;

public abstract class ViewHost
{
}
