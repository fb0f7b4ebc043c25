package app.gfx;

public class Font
{
}
