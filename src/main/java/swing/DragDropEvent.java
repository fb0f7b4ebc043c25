/*
 * Empty event that carries no data, passed to each DragDropListener's processDragDropEvent.
 */
package swing;

public class DragDropEvent
{
}
