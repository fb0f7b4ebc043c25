package core;

public abstract class ModelObject
{
}
