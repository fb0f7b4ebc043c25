/*
 * An empty class with no fields or methods of its own.
 */
package drawing;

public class UndoableObject
{
}
