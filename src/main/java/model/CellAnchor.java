package model;

public abstract class CellAnchor
{
}
