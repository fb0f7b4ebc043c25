package app.gfx;

public class Point
{
}
