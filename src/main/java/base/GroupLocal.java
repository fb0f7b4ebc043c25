package base;

public abstract class GroupLocal
{
}
