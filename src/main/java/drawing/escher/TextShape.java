package drawing.escher;

public class TextShape
{
}
