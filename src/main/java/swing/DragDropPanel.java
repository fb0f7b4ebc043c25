/*
 * Empty marker interface with no methods for an implementing panel to provide.
 */
package swing;

public interface DragDropPanel
{
}
