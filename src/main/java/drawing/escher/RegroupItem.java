package drawing.escher;

public class RegroupItem
{
}
