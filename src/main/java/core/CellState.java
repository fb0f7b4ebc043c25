package core;

/** The state of a copyable part of a book: what a CellCopyable copies from. */
public interface CellState
{
}
