package gfx;

public class DisplayPreferences
{
}
