package core;

/** The copy of a part of a book that a copy context hands out for its source. */
public interface DstCopy
{
}
