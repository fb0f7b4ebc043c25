package core;

public class ColumnSet
{
}
