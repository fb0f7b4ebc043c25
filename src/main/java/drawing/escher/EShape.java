package drawing.escher;

public class EShape
{
}
