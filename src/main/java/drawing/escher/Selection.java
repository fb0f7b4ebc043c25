package drawing.escher;

import core.CellArrayBase;

/** The shapes selected in a drawing: their kind of selection, the primary shape and all of them. */
public class Selection
{
	public short m_nType;
	public ShapeImpl m_primary;
	/**
	 * Holds ShapeImpl objects only. It is final, so its content changes but the array is never
	 * replaced.
	 */
	public final CellArrayBase m_shapes = new CellArrayBase(ShapeImpl.class);
	public boolean m_bChanged;
}
