package core;

public class CellCloneable
{
}
