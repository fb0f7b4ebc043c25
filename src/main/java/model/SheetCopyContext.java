package model;

public class SheetCopyContext
{
}
