package model;

public class SheetAction
{
}
