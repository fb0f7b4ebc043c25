package core;

/** A part of a book that can be copied. */
public interface Copyable
{
}
