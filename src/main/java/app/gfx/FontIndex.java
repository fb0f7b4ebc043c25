package app.gfx;

public class FontIndex
{
}
