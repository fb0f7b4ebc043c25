package drawing;

public class DrawingSelection
{
}
