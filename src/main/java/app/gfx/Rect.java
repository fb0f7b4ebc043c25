package app.gfx;

public class Rect
{
}
