package drawing.escher;

public class ImageDescriptor
{
}
