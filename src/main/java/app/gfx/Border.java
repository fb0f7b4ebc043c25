package app.gfx;

public class Border
{
}
