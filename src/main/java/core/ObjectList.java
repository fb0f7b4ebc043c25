package core;

public class ObjectList
{
}
