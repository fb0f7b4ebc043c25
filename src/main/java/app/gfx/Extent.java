package app.gfx;

public class Extent
{
}
