package gfx;

public class HexUtil
{
}
