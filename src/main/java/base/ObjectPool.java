package base;

public interface ObjectPool
{
}
