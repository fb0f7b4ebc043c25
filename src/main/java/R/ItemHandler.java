/*
 * Public queries such as getItemText and getNumItems call protected hooks, and the base hooks call
 * the model's super-prefixed methods, so a subclass changes what the list shows by overriding a
 * hook alone. setSelection and recalc skip the hooks and go straight to the model. A copy is built
 * in two steps: copy makes the object, then copyFrom fills in type and model.
 */
package R;

import base.CopyableObject;
import core.CellCopyable;
import core.CellState;
import core.CloneContext;
import core.TextRun;

/**
 * Supplies the items of a list control's model. This base hands every request back to the
 * model's own list; subclasses, such as the autofilter list, supply items of their own.
 */
public class ItemHandler extends CopyableObject
{
	private ComboBox.Model model;
	/**
	 * ListModelBase reads this value; 6 marks the drop-down of cell validation, which writes no
	 * number to its linked cell.
	 */
	private short type;

	public ItemHandler(ComboBox.Model model)
	{
		this(model, (short) 0);
	}

	public ItemHandler(ComboBox.Model model, short type)
	{
		this.type = type;
		// The model is set through initModel, so a subclass override sees both this model and any
		// later one passed to setModel.
		initModel(model);
	}

	protected ItemHandler(ItemHandler source, CloneContext context)
	{
		// Type and model stay at their defaults here, and copyFrom fills them from the source.
		super(source, context);
	}

	@Override
	protected CellCopyable copy(CloneContext context)
	{
		return new ItemHandler(this, context);
	}

	@Override
	protected void copyFrom(CellState state, CloneContext context)
	{
		ItemHandler src = (ItemHandler) state;
		type = src.type;
		// Takes the copy of the source's model that the context made, so the new handler serves
		// the model that was copied with it.
		model = (ComboBox.Model) CopyUtil.getDstCopy(src.model, context);
		super.copyFrom(state, context);
	}

	protected void initModel(ComboBox.Model model)
	{
		this.model = model;
	}

	public void setModel(ComboBox.Model model)
	{
		initModel(model);
	}

	public ComboBox.Model getControlModel()
	{
		return model;
	}

	protected TextRun getItem(int item, boolean showAsDisplayed)
	{
		return model.superGetItemText(item, showAsDisplayed);
	}

	protected int getItemCount()
	{
		return model.superGetNumItems();
	}

	protected int getSelectedItem()
	{
		return model.superGetSelection();
	}

	protected int getMaxVisibleItems()
	{
		return model.superGetMaxLines();
	}

	protected int getMinListWidth()
	{
		return model.superGetMinWidth();
	}

	public void setSelection(int value, boolean undo)
	{
		model.superSetSelection(value, undo);
	}

	public short getType()
	{
		return type;
	}

	public void setType(short type)
	{
		this.type = type;
	}

	public TextRun getItemText(int item, boolean showAsDisplayed)
	{
		return getItem(item, showAsDisplayed);
	}

	public int getNumItems()
	{
		return getItemCount();
	}

	public int getSelection()
	{
		return getSelectedItem();
	}

	public int getMaxLines()
	{
		return getMaxVisibleItems();
	}

	public int getMinWidth()
	{
		return getMinListWidth();
	}

	public void recalc()
	{
		model.superRecalc();
	}
}
