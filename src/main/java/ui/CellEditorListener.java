package ui;

public interface CellEditorListener
{
}
