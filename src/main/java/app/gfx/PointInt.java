package app.gfx;

public class PointInt
{
}
