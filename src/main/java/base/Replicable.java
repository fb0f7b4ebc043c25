package base;

public class Replicable
{
}
