package gfx;

public class IndexedColor
{
}
