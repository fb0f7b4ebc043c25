package app.gfx;

public class ImageMap
{
}
