package core;

/** A part of a book that a copy can register as its clone. */
public interface CellCloneable
{
}
