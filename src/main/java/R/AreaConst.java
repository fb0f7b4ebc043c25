package R;

public abstract class AreaConst
{
}
