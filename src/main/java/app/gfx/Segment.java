package app.gfx;

public class Segment
{
}
