package core;

public class ObjectRef
{
}
