package model;

public class SheetAnchor
{
}
