package app.gfx;

public class Polygon
{
}
