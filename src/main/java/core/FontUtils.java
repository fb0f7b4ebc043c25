package core;

public class FontUtils
{
}
