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

	// The selected item, counted from 1, or 0; and the formula of the cell that it is written to, or null.
	private int selection;
	private Formula link;

	/** The selected item, counted from 1; 0 for none. */
	public int getSelection()
	{
		return selection;
	}

	/** Selects item value and writes it to the linked cell, undoably when undo is set. */
	public void setSelection(int value, boolean undo)
	{
		selection = value;
		// A link is parsed at A1, so the distances of its one reference are the cell's row and
		// column. A cell that refuses the number keeps its value, as the control keeps its item.
		if (link != null && link.m_firstToken instanceof db.filter.RefToken && link.m_firstToken.m_next == null)
		{
			db.filter.RefToken ref = (db.filter.RefToken) link.m_firstToken;
			try
			{
				(ref.m_sheet != null ? ref.m_sheet : (Worksheet) control.getSheet()).setNumber(ref.m_nRow, ref.m_nCol, value);
			}
			catch (CellException e)
			{
			}
		}
	}

	/** Reads the items and the selection again from the cells. */
	public void recalc()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Links the control to the cell at row, col of its sheet. */
	public void setCell(int row, int col)
	{
		link = new Formula();
		link.m_firstToken = new db.filter.RefToken(null, row, false, col, false);
	}

	/** Drops the items and the selection. */
	public void clear()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The formula that links the selection to a cell. */
	public Formula linkFormula()
	{
		return link;
	}

	public void setLinkFormula(Formula formula, boolean undo) throws CellException
	{
		link = formula;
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
