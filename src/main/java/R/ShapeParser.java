package R;

public abstract class ShapeParser
{
}
