package drawing.escher;

public class DrawingCopier
{
}
