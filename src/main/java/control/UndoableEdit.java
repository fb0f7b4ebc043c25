package control;

public class UndoableEdit
{
}
