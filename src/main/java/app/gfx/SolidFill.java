package app.gfx;

public class SolidFill
{
}
