package gfx;

public class FillFormat
{
}
