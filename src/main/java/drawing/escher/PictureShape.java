package drawing.escher;

public class PictureShape
{
}
