package drawing.escher;

public class ShapeView
{
}
