package base;

/** The owner of the object that an ObjectPool keeps. */
public interface PoolOwner
{
}
