package drawing.escher;

public class ShapeRange
{
}
