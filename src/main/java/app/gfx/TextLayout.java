package app.gfx;

public class TextLayout
{
}
