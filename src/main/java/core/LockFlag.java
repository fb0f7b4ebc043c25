package core;

public class LockFlag
{
}
