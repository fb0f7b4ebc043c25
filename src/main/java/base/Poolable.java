package base;

/** An object that an ObjectPool makes on first use and keeps. */
public interface Poolable
{
}
