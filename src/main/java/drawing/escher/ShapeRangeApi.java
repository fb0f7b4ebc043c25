package drawing.escher;

public class ShapeRangeApi
{
}
