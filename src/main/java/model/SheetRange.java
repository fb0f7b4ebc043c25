package model;

public class SheetRange
{
}
