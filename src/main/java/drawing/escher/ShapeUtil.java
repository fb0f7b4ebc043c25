package drawing.escher;

public class ShapeUtil
{
}
