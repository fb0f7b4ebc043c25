package drawing.escher;

public class TextboxShape
{
}
