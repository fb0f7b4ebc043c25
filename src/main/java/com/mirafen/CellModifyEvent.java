/*
 * Carries one cell change: its cause, and two rectangular areas, each given by a sheet index and
 * the row1, col1, row2, col2 corners. All of these are fixed at construction and only read through
 * getters. A single mutable flag, canceled, is written by setCanceled and read by isCanceled, so a
 * listener that is told of the change can record its veto on the event object itself.
 */
package com.mirafen;

import java.util.EventObject;

/**
 * Cells are about to change or have changed; a listener told before the change may cancel it. A
 * move or copy names its source and its target area, each with its sheet.
 */
public class CellModifyEvent extends EventObject
{
	/** What caused a change of cells. */
	public enum ModifyAction
	{
		KEYEVENT_DELETE,
		FILL_HANDLE,
		CTRL_DRAG_AND_DROP,
		DRAG_AND_DROP,
		CTRL_V,
		CTRL_X_CTRL_V,
		RECALC
	}

	private final ModifyAction action;
	private final int sourceSheet;
	private final int sourceRow1;
	private final int sourceCol1;
	private final int sourceRow2;
	private final int sourceCol2;
	private final int targetSheet;
	private final int targetRow1;
	private final int targetCol1;
	private final int targetRow2;
	private final int targetCol2;
	/**
	 * Starts false and is the only field that can change after construction.
	 */
	private boolean canceled;

	/**
	 * The arguments come in the order sheet, row1, col1, row2, col2, first for the source and then
	 * for the target; the values are stored as given, with no check or reordering.
	 */
	public CellModifyEvent(View source, ModifyAction action, int sourceSheet, int sourceRow1, int sourceCol1, int sourceRow2,
			int sourceCol2, int targetSheet, int targetRow1, int targetCol1, int targetRow2, int targetCol2)
	{
		super(source);
		this.action = action;
		this.sourceSheet = sourceSheet;
		this.sourceRow1 = sourceRow1;
		this.sourceCol1 = sourceCol1;
		this.sourceRow2 = sourceRow2;
		this.sourceCol2 = sourceCol2;
		this.targetSheet = targetSheet;
		this.targetRow1 = targetRow1;
		this.targetCol1 = targetCol1;
		this.targetRow2 = targetRow2;
		this.targetCol2 = targetCol2;
	}

	public ModifyAction getAction()
	{
		return action;
	}

	public int getSourceSheet()
	{
		return sourceSheet;
	}

	public int getSourceRow1()
	{
		return sourceRow1;
	}

	public int getSourceCol1()
	{
		return sourceCol1;
	}

	public int getSourceRow2()
	{
		return sourceRow2;
	}

	public int getSourceCol2()
	{
		return sourceCol2;
	}

	public int getTargetSheet()
	{
		return targetSheet;
	}

	public int getTargetRow1()
	{
		return targetRow1;
	}

	public int getTargetCol1()
	{
		return targetCol1;
	}

	public int getTargetRow2()
	{
		return targetRow2;
	}

	public int getTargetCol2()
	{
		return targetCol2;
	}

	public boolean isCanceled()
	{
		return canceled;
	}

	/**
	 * The flag simply takes the value given, so passing false clears a cancel that an earlier
	 * listener set.
	 */
	public void setCanceled(boolean canceled)
	{
		this.canceled = canceled;
	}
}
