package base;

public class UniqueSet
{
}
