package com.mirafen;

import core.TextRun;

import java.util.EventObject;

/**
 * An entry broke the validation of its cell. The action the listener sets says what happens to the
 * entry.
 */
public class ValidationFailedEvent extends EventObject
{
	private final TextRun entry;
	/**
	 * The sheet, row and column locate the cell whose validation failed, stored as given.
	 */
	private final int sheet;
	private final int row;
	private final int col;
	private final TextRun correctedEntry;
	/**
	 * Not final, since listeners set the action that decides what happens to the entry; it starts
	 * as the value the constructor took.
	 */
	private short action;

	public ValidationFailedEvent(View source, TextRun entry, int sheet, int row, int col, TextRun correctedEntry, short action)
	{
		super(source);
		this.entry = entry;
		this.sheet = sheet;
		this.row = row;
		this.col = col;
		this.correctedEntry = correctedEntry;
		this.action = action;
	}

	/** The entry that was refused. */
	public String getEntry()
	{
		return entry.toString();
	}

	public String getCorrectedEntry()
	{
		return correctedEntry.toString();
	}

	public int getSheet()
	{
		return sheet;
	}

	public int getRow()
	{
		return row;
	}

	public int getCol()
	{
		return col;
	}

	public short getAction()
	{
		return action;
	}

	public void setAction(short action)
	{
		this.action = action;
	}
}
