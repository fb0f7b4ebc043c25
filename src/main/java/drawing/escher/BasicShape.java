package drawing.escher;

public class BasicShape
{
}
