package R;

public class ShapeViewImpl
{
}
