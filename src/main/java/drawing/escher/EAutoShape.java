package drawing.escher;

public class EAutoShape
{
}
