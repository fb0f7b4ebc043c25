package drawing.escher;

public class DrawingFactory
{
}
