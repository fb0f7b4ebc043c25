package drawing.escher;

public class Blip
{
}
