package drawing;

import core.CellCopyable;
import core.DstCopy;
import drawing.escher.ShapeContainer;
import ui.ClientViewHandle;

/** The view that shows a drawing, as the drawing layer sees it; copied along with the view. */
public interface ClientView extends ClientViewHandle, CellCopyable, DstCopy
{
	/** Whether pane is shown: the panes other than 3 are shown only when the view is split. */
	boolean isVisiblePane(int pane);

	/** The painter of pane, which places the shapes over its cells. */
	drawing.escher.DrawingView getClientPainter(int pane);

	/**
	 * Callers check this before getActiveDrawing to skip a sheet that has no drawing.
	 */
	boolean hasActiveDrawing();

	/** The drawing of the sheet shown. */
	ShapeContainer getActiveDrawing();
}
