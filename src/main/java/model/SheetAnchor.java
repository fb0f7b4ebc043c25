package model;

import R.AnchoredObject;
import R.Worksheet;

/** Where a drawing object goes: its anchor in the cells of a sheet. */
public class SheetAnchor
{
	private final AnchoredObject anchor;
	private final Worksheet sheet;

	public SheetAnchor(AnchoredObject anchor, Worksheet sheet)
	{
		this.anchor = anchor;
		this.sheet = sheet;
	}

	public AnchoredObject getAnchor()
	{
		return anchor;
	}

	public Worksheet getSheet()
	{
		return sheet;
	}
}
