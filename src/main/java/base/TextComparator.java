package base;

public class TextComparator
{
}
