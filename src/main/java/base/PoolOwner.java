package base;

public class PoolOwner
{
}
