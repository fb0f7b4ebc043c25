package drawing.escher;

public interface ShapeObject
{
}
