package app.gfx;

public class RectD
{
}
