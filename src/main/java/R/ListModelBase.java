package R;

import base.CopyableObject;
import core.CloneContext;
import core.LocaleSettings;
import core.TextRun;
import com.mirafen.CellException;
import drawing.escher.FormControl;
import mvc.ModelInterface;

/** The model of a list form control: its items, its selection and the control that shows it. */
public abstract class ListModelBase extends CopyableObject implements ModelInterface
{
	private FormControl control;
	private LocaleSettings group;
	private boolean threeD;

	protected ListModelBase(FormControl control)
	{
		this.control = control;
	}

	protected ListModelBase(ListModelBase src, CloneContext context)
	{
		super(src, context);
	}

	public FormControl getFormControl()
	{
		return control;
	}

	public LocaleSettings getGroup()
	{
		return group;
	}

	public void setGroup(LocaleSettings group)
	{
		this.group = group;
	}

	/** Whether the control is drawn with 3D shading. */
	public boolean isThreeD()
	{
		return threeD;
	}

	public void setUse3dShading(boolean threeD)
	{
		this.threeD = threeD;
	}

	/** The text of item index, counted from 1, as the cells of the range give it. */
	public TextRun getItemText(int index, boolean showAsDisplayed)
	{
		throw new UnsupportedOperationException("#18");
	}

	public int getNumItems()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The selected item, counted from 1; 0 for none. */
	public int getSelection()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Selects item value and writes it to the linked cell, undoably when undo is set. */
	public void setSelection(int value, boolean undo)
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Reads the items and the selection again from the cells. */
	public void recalc()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Links the control to the cell at row, col. */
	public void setCell(int row, int col)
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Drops the items and the selection. */
	public void clear()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The formula that links the selection to a cell. */
	public Formula linkFormula()
	{
		throw new UnsupportedOperationException("#18");
	}

	public void setLinkFormula(Formula formula, boolean undo) throws CellException
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The formula of the range that the items come from. */
	public Formula rangeFormula()
	{
		throw new UnsupportedOperationException("#18");
	}

	public void setRangeFormula(Formula formula, boolean undo) throws CellException
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The formulas of the model (link and range), by index. */
	public Formula getFormula(int index)
	{
		throw new UnsupportedOperationException("#18");
	}

	public FormulaContainer getFormulaContainer(int index)
	{
		throw new UnsupportedOperationException("#18");
	}

	public int getFormulaCount()
	{
		throw new UnsupportedOperationException("#18");
	}
}
