package drawing.escher;

public class ShapeFormat
{
}
