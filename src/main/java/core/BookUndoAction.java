package core;

public class BookUndoAction
{
}
