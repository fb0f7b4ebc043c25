package gfx;

public class LineFormat
{
}
