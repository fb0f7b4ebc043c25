package R;

/**
 * What the sheet keeps for one drawing shape: its number, its locking, and the link from the shape
 * to its sheet.
 */
public class ClientData implements core.CellCopyable
{
	/** The shape whose data this is. */
	private final drawing.escher.ShapeImpl shape;

	/** The number of the shape in its sheet. */
	public int m_nID;

	/** The shape may not be selected, even where the protection of the sheet allows it. */
	public boolean selectionDisabled;

	/** The shape is locked when the sheet is protected. */
	public boolean locked;

	public ClientData(drawing.escher.ShapeImpl shape)
	{
		this.shape = shape;
	}

	/** Whether the shape stays locked whatever its own locked setting, as the autofilter buttons do. */
	private boolean alwaysLocked;

	/** The data of the copy of the shape, which the context knows by now. */
	public core.CellCopyable newInstance(core.CloneContext context)
	{
		return new ClientData((drawing.escher.ShapeImpl) CopyUtil.getDstCopy(shape, context));
	}

	public void copy(core.CellState state, core.CloneContext context)
	{
		// The shape is not taken; each copy keeps the shape that newInstance gave it.
		ClientData src = (ClientData) state;
		m_nID = src.m_nID;
		selectionDisabled = src.selectionDisabled;
		locked = src.locked;
		alwaysLocked = src.alwaysLocked;
	}

	/** The cells that the shape is anchored to. */
	public AnchoredObject getAnchor()
	{
		// The anchor learns its sheet here, as the sheet puts it in its anchor tree through this call.
		AnchoredObject anchor = (AnchoredObject) shape.getClientAnchorReadOnly();
		// A shape with no anchor gives null, and no sheet is set.
		if (anchor != null)
			anchor.setSheet(Worksheet.fromDrawingClient(shape.m_dg.getClient()));
		return anchor;
	}

	public void setAlwaysLocked(boolean alwaysLocked)
	{
		this.alwaysLocked = alwaysLocked;
	}

	/** Takes the formulas of the shape (such as a linked cell) into a walk over the formulas of the sheet. */
	public void visitFormulas(short step)
	{
		// A control reads its linked cell and its range again.
		if (shape instanceof drawing.escher.FormControl)
			((drawing.escher.FormControl) shape).recalc();
	}

	/** Marks the formats of the shape as used by the book. */
	public void markUsed()
	{
		shape.setFontsAsUsed();
	}
}
