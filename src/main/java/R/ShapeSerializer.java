package R;

public abstract class ShapeSerializer
{
}
