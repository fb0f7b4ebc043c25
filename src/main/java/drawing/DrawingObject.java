package drawing;

public class DrawingObject
{
}
