package app.gfx;

public class JustifiedText
{
}
