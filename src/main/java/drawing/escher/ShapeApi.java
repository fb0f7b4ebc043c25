package drawing.escher;

public interface ShapeApi
{
}
