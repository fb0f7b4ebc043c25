/*
 * Declares an empty interface, so implementers provide no methods.
 */
package drawing.escher;

public interface SheetEventListener
{
}
