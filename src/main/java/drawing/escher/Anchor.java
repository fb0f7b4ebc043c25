/*
 * An empty interface that DrawingApi and DrawingClient take as a shape's general anchor.
 */
package drawing.escher;

public interface Anchor
{
}
