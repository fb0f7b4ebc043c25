/*
 * Implements ui.CellEditHandler with a class that declares no members of its own.
 */
package R;

public class CellEditHandlerImpl implements ui.CellEditHandler
{
}
