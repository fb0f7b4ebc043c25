package app.gfx;

public class Pen
{
}
