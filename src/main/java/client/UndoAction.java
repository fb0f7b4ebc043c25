package client;

public class UndoAction
{
}
