package app.gfx;

public class Justification
{
}
