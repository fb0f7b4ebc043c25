package R;

public class DrawingImpl
{
}
