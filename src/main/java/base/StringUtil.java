package base;

public class StringUtil
{
}
