package drawing.escher;

public class AutoShape
{
}
