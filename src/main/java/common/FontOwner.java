package common;

/**
 * What a font belongs to, such as the book group that shares the fonts of its books.
 */
public interface FontOwner
{
}
