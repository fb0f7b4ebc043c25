package client;

/** An undoable edit that a panel gives out, for the program to undo and redo. */
public abstract class UndoAction extends javax.swing.undo.AbstractUndoableEdit
{
}
