package drawing.escher;

public class Selection
{
}
