package drawing.escher;

public class ShapeConstants
{
}
