package drawing.escher;

public class DrawingGroup
{
}
