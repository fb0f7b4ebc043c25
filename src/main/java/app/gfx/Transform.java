package app.gfx;

public class Transform
{
}
