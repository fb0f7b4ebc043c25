package base;

public class ComparatorUtil
{
}
