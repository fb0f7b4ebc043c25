package app.gfx;

public class TextRenderer
{
}
