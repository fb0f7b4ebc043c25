package gfx;

public class Size
{
}
