package app.gfx;

public class SizeD
{
}
