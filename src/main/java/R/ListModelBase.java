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
		control = src.control.getDstCopy(context);
	}

	/** The copy lists the same range and writes to the same cell, of its own sheet where they name none. */
	@Override
	protected void copyFrom(core.CellState src, CloneContext context)
	{
		ListModelBase model = (ListModelBase) src;
		// Plain reference copies: the copy shares the link and range Formula objects with the
		// source, so a change to their tokens shows in both.
		group = model.group;
		threeD = model.threeD;
		selection = model.selection;
		link = model.link;
		range = model.range;
		super.copyFrom(src, context);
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
		TextRun text = new TextRun();
		db.filter.AreaToken area = rangeArea();
		// Indexes outside 1..getNumItems, or a range that is not one area or cell, give an empty
		// TextRun rather than an error.
		if (area != null && index >= 1 && index <= getNumItems())
			itemSheet(area).getText(itemRow(area, index), itemCol(area, index), true, text);
		return text;
	}

	public int getNumItems()
	{
		db.filter.AreaToken area = rangeArea();
		// Rows 0..2 and columns 0..1 give 3 × 2 = 6 items.
		return area == null ? 0 : (area.m_nRow2 - area.m_nRow1 + 1) * (area.m_nCol2 - area.m_nCol1 + 1);
	}

	// The selected item, counted from 1, or 0; and the formula of the cell that it is written to, or null.
	private int selection;
	private Formula link;
	/** The formula of the range of cells that the items come from, or null. */
	private Formula range;

	// The area of the range formula when it is one reference to an area or a cell, else null.
	private db.filter.AreaToken rangeArea()
	{
		// Only a formula of exactly one token gives items; a longer formula gives none.
		if (range == null || range.m_firstToken == null || range.m_firstToken.m_next != null)
			return null;
		if (range.m_firstToken instanceof db.filter.AreaToken)
			return (db.filter.AreaToken) range.m_firstToken;
		if (range.m_firstToken instanceof db.filter.RefToken)
		{
			db.filter.RefToken ref = (db.filter.RefToken) range.m_firstToken;
			// A single cell becomes a one-cell area on the same sheet, so it gives one item.
			return new db.filter.AreaToken(ref.m_sheet, null, ref.m_nRow, false, ref.m_nCol, false, ref.m_nRow, false, ref.m_nCol, false);
		}
		return null;
	}

	private Worksheet itemSheet(db.filter.AreaToken area)
	{
		// A reference that names no sheet means the control's own sheet.
		return area.m_sheet != null ? area.m_sheet : control.getSheet();
	}

	// Item index (from 1) runs down the columns of the range, one column after the other.
	private static int itemRow(db.filter.AreaToken area, int index)
	{
		// With rows 2..4 (3 rows), item 5 is row 2 + 4 % 3 = 3, in column col1 + 4 / 3 = col1 + 1.
		return area.m_nRow1 + (index - 1) % (area.m_nRow2 - area.m_nRow1 + 1);
	}

	private static int itemCol(db.filter.AreaToken area, int index)
	{
		return area.m_nCol1 + (index - 1) / (area.m_nRow2 - area.m_nRow1 + 1);
	}

	/** The selected item, counted from 1; 0 for none. */
	public int getSelection()
	{
		return selection;
	}

	/** Selects item value and writes it to the linked cell, undoably when undo is set. */
	public void setSelection(int value, boolean undo)
	{
		// The selection is kept even where the link is missing or the cell refuses the number.
		selection = value;
		// A link is parsed at A1, so the distances of its one reference are the cell's row and
		// column. A cell that refuses the number keeps its value, as the control keeps its item.
		// The drop-down of cell validation (handler type 6) writes no number: its listener enters
		// the chosen item's text.
		boolean validationList = this instanceof ComboBox.Model && ((ComboBox.Model) this).getHandler().getType() == 6;
		// Only a link of exactly one cell reference is written, and value 0 is written too when
		// nothing is selected.
		if (!validationList && link != null && link.m_firstToken instanceof db.filter.RefToken && link.m_firstToken.m_next == null)
		{
			db.filter.RefToken ref = (db.filter.RefToken) link.m_firstToken;
			try
			{
				(ref.m_sheet != null ? ref.m_sheet : control.getSheet()).setNumber(ref.m_nRow, ref.m_nCol, value);
			}
			catch (CellException e)
			{
			}
		}
	}

	/** Reads the items and the selection again from the cells. */
	public void recalc()
	{
		// The items are read from the range as they are asked for; the selection is what the linked
		// cell holds now. The drop-down of cell validation reads no number, nor does it while hidden,
		// linked to no cell (-1).
		boolean validationList = this instanceof ComboBox.Model && ((ComboBox.Model) this).getHandler().getType() == 6;
		if (!validationList && link != null && link.m_firstToken instanceof db.filter.RefToken && link.m_firstToken.m_next == null
				&& ((db.filter.RefToken) link.m_firstToken).m_nRow >= 0)
		{
			db.filter.RefToken ref = (db.filter.RefToken) link.m_firstToken;
			// The cast truncates: 2.9 selects item 2, and -1.5 gives -1.
			selection = (int) (ref.m_sheet != null ? ref.m_sheet : control.getSheet()).getNumber(ref.m_nRow, ref.m_nCol, true);
			// A check box is ticked as its cell holds TRUE or FALSE.
			if (control instanceof CheckBoxField)
				((CheckBoxField) control).setCell((short) 0, ref.m_nRow, ref.m_nCol);
		}
	}

	/** Links the control to the cell at row, col of its sheet. */
	public void setCell(int row, int col)
	{
		// A null sheet makes the link resolve on the control's own sheet, as setSelection and
		// recalc read it.
		link = new Formula();
		link.m_firstToken = new db.filter.RefToken(null, row, false, col, false);
	}

	/** Drops the items and the selection. */
	public void clear()
	{
		// The link stays, so a later recalc reads the selection from the same cell.
		range = null;
		selection = 0;
	}

	/** The formula that links the selection to a cell. */
	public Formula linkFormula()
	{
		return link;
	}

	public void setLinkFormula(Formula formula, boolean undo) throws CellException
	{
		link = formula;
		// A check box keeps the cell it writes TRUE or FALSE to itself, and shows what the cell holds.
		if (control instanceof CheckBoxField && formula.m_firstToken instanceof db.filter.RefToken)
		{
			db.filter.RefToken ref = (db.filter.RefToken) formula.m_firstToken;
			((CheckBoxField) control).setCell((short) 0, ref.m_nRow, ref.m_nCol);
		}
	}

	/** The formula of the range that the items come from. */
	public Formula rangeFormula()
	{
		return range;
	}

	public void setRangeFormula(Formula formula, boolean undo) throws CellException
	{
		range = formula;
	}

	/** The formulas of the model (link and range), by index. */
	public Formula getFormula(int index)
	{
		// Any index but 0 gives the range.
		return index == 0 ? link : range;
	}

	/** The holder of formula index (0 the link, 1 the range) among the formulas of the book that are not in cells. */
	public FormulaContainer getFormulaContainer(int index)
	{
		// index must be 0 or 1; any other index throws ArrayIndexOutOfBoundsException.
		return containers[index];
	}

	/**
	 * Field initialisers run for every instance, copies included, so a copy gets containers of its
	 * own; copyFrom does not share them.
	 */
	private final FormulaContainer[] containers = { new FormulaContainer(), new FormulaContainer() };

	public int getFormulaCount()
	{
		return 2;
	}
}
