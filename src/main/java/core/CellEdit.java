package core;

public class CellEdit
{
}
