package M;

/** Where a controller sends the undoable edits that it makes. */
public interface UndoAdapter
{
}
