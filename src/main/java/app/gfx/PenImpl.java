package app.gfx;

public class PenImpl
{
}
