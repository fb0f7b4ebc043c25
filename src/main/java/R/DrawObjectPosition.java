package R;

public class DrawObjectPosition
{
}
