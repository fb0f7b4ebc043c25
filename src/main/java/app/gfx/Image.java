package app.gfx;

public class Image
{
}
