package render;

public class ImageDeviceContext
{
}
