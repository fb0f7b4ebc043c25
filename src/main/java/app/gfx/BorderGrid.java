package app.gfx;

public class BorderGrid
{
}
