package R;

public abstract class Shape2
{
}
