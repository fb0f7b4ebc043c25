package base;

public class Guid
{
}
