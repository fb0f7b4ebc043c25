package image;

public class ImageFormat
{
}
