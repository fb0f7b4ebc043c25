package com.mirafen;

public class CellModifyEvent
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
}
