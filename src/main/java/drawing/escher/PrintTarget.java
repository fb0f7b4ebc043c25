package drawing.escher;

public class PrintTarget
{
}
