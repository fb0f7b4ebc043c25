package drawing.escher;

public class ZOrder
{
}
