package core;

/** A part of a book that copies itself: newInstance makes an empty one, copy fills it. */
public interface CellCopyable extends CellState, Copyable
{
	/**
	 * Makes an empty object; copy must run on it afterwards to fill it.
	 */
	CellCopyable newInstance(CloneContext context);

	/**
	 * state is the source; an implementation casts it to its own class.
	 */
	void copy(CellState state, CloneContext context);
}
