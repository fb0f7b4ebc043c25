/*
 * Declares DragTool as an empty interface with no methods or constants.
 */
package R;

public interface DragTool
{
}
