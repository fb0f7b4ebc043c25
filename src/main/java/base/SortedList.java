package base;

public class SortedList
{
}
