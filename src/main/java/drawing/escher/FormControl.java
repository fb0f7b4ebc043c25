package drawing.escher;

import R.CopyUtil;
import R.Worksheet;
import core.CellState;
import core.CloneContext;
import mvc.ModelInterface;

/** A form control (check box, list, drop-down...) drawn as a shape. */
public abstract class FormControl extends ShapeImpl
{
	/** The kind of control: 11 check box, 20 drop-down. */
	public short m_eControl;
	/** The sheet whose cells the control works with. */
	protected Worksheet m_sheet;
	/** As the control was made: true in design mode. */
	private final boolean designMode;

	/** A new control of kind objType on sheet, in container, over the cells of anchor. */
	protected FormControl(Worksheet sheet, ShapeContainer container, ClientAnchor anchor, short objType, boolean designMode)
	{
		// Every control is made as shape type 2; its kind is kept apart in m_eControl.
		super(container, anchor, (short) 2);
		m_sheet = sheet;
		m_eControl = objType;
		this.designMode = designMode;
	}

	/** A control of kind objType on sheet, restored from stub. */
	protected FormControl(Worksheet sheet, Persistence.Stub stub, short objType)
	{
		// A restored control is given no anchor here and is never in design mode.
		super(sheet.getDrawingImpl(), null, null, (short) 2, false);
		m_sheet = sheet;
		m_eControl = objType;
		designMode = false;
	}

	protected FormControl(FormControl shape, CloneContext context)
	{
		super(shape, context);
		m_sheet = (Worksheet) CopyUtil.getDstCopy(shape.m_sheet, context);
		m_eControl = shape.m_eControl;
		designMode = shape.designMode;
	}

	/** Fills this control from src in the copy that context makes; subclasses copy their own state and call this. */
	protected void copyFrom(CellState src, CloneContext context)
	{
		FormControl control = (FormControl) src;
		// designMode is final, so a control filled by copyFrom keeps its own design mode, not that
		// of src.
		copyFields(control, context);
		m_sheet = (Worksheet) CopyUtil.getDstCopy(control.m_sheet, context);
		m_eControl = control.m_eControl;
	}

	@Override
	protected void copyStateFrom(CellState src, CloneContext context)
	{
		copyFrom(src, context);
	}

	/** The copy of this control in the copy that context makes. */
	public FormControl getDstCopy(CloneContext context)
	{
		return (FormControl) CopyUtil.getDstCopy(this, context);
	}

	public Worksheet getSheet()
	{
		return m_sheet;
	}

	/** The model that the views of the control show. */
	public abstract ModelInterface getModel();

	/** Brings the control up to date with the cells that its formulas refer to. */
	public void recalc()
	{
		// The control shows what it read, so it is painted again.
		invalidate();
	}

	/** Shows or hides the control as the rows and columns under it are shown or hidden. */
	public void refreshVisibility()
	{
		// The control is hidden when every row or every column that it lies over is hidden.
		R.AnchoredObject anchor = (R.AnchoredObject) getClientAnchorReadOnly();
		// The anchor must be an R.AnchoredObject or null, or the cast throws; a control with no
		// anchor keeps its visibility.
		if (anchor == null)
			return;
		boolean visible = false;
		// Stops at the first row shown; with rows 3 to 5 and only 5 shown, three rows are read.
		for (int row = anchor.getRow1(); row <= anchor.getRow2() && !visible; row++)
			visible = !m_sheet.m_rowInfo.getInfo(row).isHidden();
		boolean colVisible = false;
		for (int col = anchor.getCol1(); col <= anchor.getCol2() && !colVisible; col++)
			colVisible = !m_sheet.m_colInfo.getInfo(col).isHidden();
		// The layout is redone only when the visibility changes.
		if (m_visible != (visible && colVisible))
		{
			m_visible = visible && colVisible;
			invalidateObjLayout();
		}
	}
}
