package drawing.escher;

public class ShapeHandle
{
}
