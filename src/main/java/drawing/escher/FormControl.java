package drawing.escher;

public class FormControl
{
}
