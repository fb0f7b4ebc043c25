package base;

public class Poolable
{
}
