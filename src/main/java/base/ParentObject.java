package base;

public class ParentObject
{
}
