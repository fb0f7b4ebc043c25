package M;

public abstract class ViewToolBase
{
}
