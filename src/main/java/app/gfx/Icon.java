package app.gfx;

public class Icon
{
}
