package drawing.escher;

public class BaseShapeFormat
{
}
