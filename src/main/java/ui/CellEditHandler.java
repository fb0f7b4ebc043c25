package ui;

/** Takes the edits that a view makes in its cells. */
public interface CellEditHandler
{
}
