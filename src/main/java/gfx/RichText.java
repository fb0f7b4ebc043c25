package gfx;

public class RichText
{
}
