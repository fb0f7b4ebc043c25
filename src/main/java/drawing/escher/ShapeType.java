package drawing.escher;

public class ShapeType
{
}
