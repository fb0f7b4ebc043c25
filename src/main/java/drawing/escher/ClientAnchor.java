package drawing.escher;

import core.CellCopyable;
import core.CellState;
import core.CloneContext;

/** The anchor of a shape in the terms of its client, such as the cells of a sheet. */
public interface ClientAnchor extends CellCopyable
{
	/**
	 * Copying an anchor gives a CellState, not a ClientAnchor.
	 */
	CellState clone(CloneContext context);

	int getRow1();

	int getCol1();
}
