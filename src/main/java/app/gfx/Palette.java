package app.gfx;

public class Palette
{
}
