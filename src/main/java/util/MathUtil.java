package util;

public class MathUtil
{
}
