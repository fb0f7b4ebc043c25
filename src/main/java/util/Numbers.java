package util;

public class Numbers
{
}
