package drawing;

import core.CellCopyable;
import core.DstCopy;
import ui.ClientViewHandle;

/** The view that shows a drawing, as the drawing layer sees it; copied along with the view. */
public interface ClientView extends ClientViewHandle, CellCopyable, DstCopy
{
}
