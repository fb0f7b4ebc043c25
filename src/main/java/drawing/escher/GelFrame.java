package drawing.escher;

public class GelFrame
{
}
