package app.gfx;

public class Region
{
}
