package gfx;

public class GenericColor
{
}
