package core;

public class ThreadPool
{
}
