package app.gfx;

public class Bounds
{
}
