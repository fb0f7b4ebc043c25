package core;

public abstract class SheetBase
{
}
