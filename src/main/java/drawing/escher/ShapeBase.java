package drawing.escher;

public abstract class ShapeBase
{
}
