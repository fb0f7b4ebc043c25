package drawing.escher;

public class Drawing
{
}
