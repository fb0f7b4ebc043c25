package core;

/** A part that knows its own copy in a copy context, so that it is copied only once. */
public interface DstCopyable extends CellCopyable, DstCopy
{
	/**
	 * This is checked before copying, so each context copies the part only once.
	 */
	boolean hasDstCopy(CloneContext context);

	void setDstCopy(DstCopy copy, CloneContext context);

	DstCopy getDstCopy(CloneContext context);
}
