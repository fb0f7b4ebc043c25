/*
 * Holds a rectangular cell range as two corners (row1/col1 and row2/col2) plus optional first and
 * last worksheets. Corners are stored exactly as given, with no reordering, so row1 may be greater
 * than row2.
 */
package com.mirafen;

import R.ConstCellRange;
import R.Worksheet;

public class RangeRef
{
	protected int row1, col1, row2, col2;

	protected Worksheet sheet1, sheet2;

	/**
	 * A single cell, with both corners the same and both sheets left null.
	 */
	public RangeRef(int r, int c)
	{
		row1 = row2 = r;
		col1 = col2 = c;
	}

	public RangeRef(int r1, int c1, int r2, int c2)
	{
		row1 = r1;
		col1 = c1;
		row2 = r2;
		col2 = c2;
	}

	public RangeRef(int r1, int c1, int r2, int c2, Worksheet sheet)
	{
		row1 = r1;
		col1 = c1;
		row2 = r2;
		col2 = c2;
		sheet1 = sheet2 = sheet;
	}

	public RangeRef(int r1, int c1, int r2, int c2, Worksheet sheet1, Worksheet sheet2)
	{
		row1 = r1;
		col1 = c1;
		row2 = r2;
		col2 = c2;
		this.sheet1 = sheet1;
		this.sheet2 = sheet2;
	}

	public RangeRef(int r, int c, Worksheet sheet)
	{
		this(r, c);
		sheet1 = sheet2 = sheet;
	}

	/**
	 * Copies only the corner coordinates; both sheets stay null.
	 */
	public RangeRef(ConstCellRange cr)
	{
		row1 = cr.getRow1();
		col1 = cr.getCol1();
		row2 = cr.getRow2();
		col2 = cr.getCol2();
	}

	/**
	 * The sheets of the source are not copied, so the new range has null sheets.
	 */
	public RangeRef(RangeRef cr)
	{
		row1 = cr.getRow1();
		col1 = cr.getCol1();
		row2 = cr.getRow2();
		col2 = cr.getCol2();
	}

	public RangeRef(ConstCellRange cr, Worksheet sheet)
	{
		this(cr);
		sheet1 = sheet2 = sheet;
	}

	public int getCol1()
	{
		return col1;
	}

	public int getCol2()
	{
		return col2;
	}

	public int getRow1()
	{
		return row1;
	}

	public int getRow2()
	{
		return row2;
	}

	public Worksheet getSheet1()
	{
		return sheet1;
	}

	public Worksheet getSheet2()
	{
		return sheet2;
	}

	public void setCol1(int i)
	{
		col1 = i;
	}

	public void setCol2(int i)
	{
		col2 = i;
	}

	public void setRow1(int i)
	{
		row1 = i;
	}

	public void setRow2(int i)
	{
		row2 = i;
	}

	/**
	 * True when both corners match, as in (2,3)-(2,3). Sheets are not compared.
	 */
	public boolean isSingleCell()
	{
		return row2 == row1 && col1 == col2;
	}

}
