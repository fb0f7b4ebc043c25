package app.gfx;

public class FillBrush
{
}
