package db.filter;

import core.LocaleSettings;
import core.NumericValue;
import core.TextRun;
import core.ValueArray;

import R.Cell;
import R.CellRange;
import R.CellRect;
import R.Workbook;
import R.Worksheet;

/**
 * One slot of the evaluator's value stack. Besides the values of a cell it holds the references
 * and arrays that operators and functions read: a cell, an area, a region of several areas, an
 * area over a range of sheets, or a read-only or writable array.
 */
public class StackValue extends NumericValue implements PackageParts.Argument
{
	/**
	 * The reference and array type codes start at 5. Code 2 is used for text, as in makeEmptyText
	 * and compare.
	 */
	static final int eCell = 5;
	static final int eArea = 6;
	static final int eRegion = 7;
	static final int eArea3d = 8;
	static final int eROArray = 9;
	static final int eRWArray = 10;

	// Next slot up and next slot down the stack.
	public StackValue m_next;
	public StackValue m_prev;
	// Index of the slot in the evaluator's array; -1 for the sentinel below slot 0.
	public int m_nVal;

	public Workbook m_book;
	public Worksheet m_sheet;
	public CellRect m_region;
	public ValueArray m_roArray;
	public ValueArray m_rwArray;
	/**
	 * Sheet indexes in m_book, used by eArea3d references.
	 */
	public int m_nSheet1;
	public int m_nSheet2;
	public int m_nRow1;
	public int m_nCol1;
	public int m_nRow2;
	public int m_nCol2;

	final FormulaEvaluator m_evaluator;
	/**
	 * Locale used to read text as numbers and to write values as text.
	 */
	final LocaleSettings m_group;

	public StackValue(FormulaEvaluator evaluator, LocaleSettings group)
	{
		m_evaluator = evaluator;
		m_group = group;
	}

	public boolean isCell()
	{
		return m_eType == eCell;
	}

	public boolean isArea()
	{
		return m_eType == eArea;
	}

	public boolean isRegion()
	{
		return m_eType == eRegion;
	}

	public boolean isArea3d()
	{
		return m_eType == eArea3d;
	}

	public boolean isROArray()
	{
		return m_eType == eROArray;
	}

	public boolean isRWArray()
	{
		return m_eType == eRWArray;
	}

	// A logical or a number counts as true when it is not zero.
	public boolean isTrue()
	{
		return (isLogical() || isNumber()) && m_nNumber != 0.0;
	}

	public int getRow1()
	{
		return m_nRow1;
	}

	public int getCol1()
	{
		return m_nCol1;
	}

	public int getRow2()
	{
		return m_nRow2;
	}

	public int getCol2()
	{
		return m_nCol2;
	}

	public void setZero()
	{
		setValue(0.0);
	}

	public void setCell(Worksheet sheet, int row, int col)
	{
		setRange(sheet, row, col, row, col);
		// setRange sets the type to eArea, so eCell has to be set after it.
		m_eType = eCell;
	}

	public void setRange(Worksheet sheet, CellRange range)
	{
		setRange(sheet, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
	}

	public void setRange(Worksheet sheet, int row1, int col1, int row2, int col2)
	{
		setEmpty();
		m_eType = eArea;
		m_sheet = sheet;
		// A reference with no sheet has no book either.
		m_book = sheet == null ? null : sheet.m_book;
		m_nRow1 = row1;
		m_nCol1 = col1;
		m_nRow2 = row2;
		m_nCol2 = col2;
	}

	public void setRange3d(Workbook book, int sheet1, int row1, int col1, int sheet2, int row2, int col2)
	{
		setEmpty();
		m_eType = eArea3d;
		m_book = book;
		// A 3-D reference names its sheets by index in m_book, not by m_sheet.
		m_sheet = null;
		m_nSheet1 = sheet1;
		m_nSheet2 = sheet2;
		m_nRow1 = row1;
		m_nCol1 = col1;
		m_nRow2 = row2;
		m_nCol2 = col2;
	}

	/** Puts the bounds of a cell or area reference into range; false for any other value. */
	public boolean getArea(CellRange range)
	{
		if (!isCell() && !isArea())
			return false;
		range.set(m_nRow1, m_nCol1, m_nRow2, m_nCol2);
		return true;
	}

	/** Puts a cell, area or region reference into region; false for any other value. */
	public boolean getRegion(CellRect region)
	{
		if (isRegion())
		{
			region.copy(m_region);
			return true;
		}
		if (!isCell() && !isArea())
			return false;
		region.clear();
		region.m_sheet = m_sheet;
		region.add(new CellRange(m_nRow1, m_nCol1, m_nRow2, m_nCol2));
		return true;
	}

	/** Makes this reference a region that also holds the areas of region (the union operator). */
	public void addRanges(CellRect region)
	{
		CellRect own = new CellRect();
		// The areas of a region lie on one sheet.
		if (!getRegion(own) || own.m_sheet != region.m_sheet)
		{
			// An error already in the slot is kept.
			if (!isError())
				setError((short) 3);
			return;
		}
		for (int i = 0; i < region.getAreaCount(); i++)
			own.add(region.getArea(i));
		// own now holds this reference's areas, followed by those of region.
		m_region = own;
		m_eType = eRegion;
	}

	/** Makes this a text value of length characters and returns its text to be filled. */
	public TextRun makeEmptyText(int length)
	{
		setEmpty();
		m_eType = 2;
		m_text = new TextRun();
		m_text.m_chars = new char[length];
		m_text.m_nLength = length;
		return m_text;
	}

	/** Turns a reference into the value it points at; false when the result is an error. */
	public boolean checkValue(FormulaEvaluator evaluator)
	{
		switch (m_eType)
		{
		case eCell:
			copyCell(m_sheet, m_nRow1, m_nCol1);
			break;
		case eArea:
			copyCellOf(evaluator, m_sheet, m_nRow1, m_nCol1, m_nRow2, m_nCol2);
			break;
		case eArea3d:
			// A 3-D reference gives a value only when it spans a single sheet.
			if (m_nSheet1 == m_nSheet2)
				copyCellOf(evaluator, m_book.getSheetImpl(m_nSheet1), m_nRow1, m_nCol1, m_nRow2, m_nCol2);
			else
				setError((short) 3);
			break;
		case eRegion:
			// A region gives a value only when it holds exactly one area.
			if (m_region.getAreaCount() == 1)
			{
				CellRange area = m_region.getArea(0);
				copyCellOf(evaluator, m_region.m_sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
			}
			else
				setError((short) 3);
			break;
		case eROArray:
		case eRWArray:
			copyElement(evaluator, isROArray() ? m_roArray : m_rwArray);
			break;
		}
		return !isError();
	}

	// Takes the value of the cell; a cell that does not exist is empty.
	private void copyCell(Worksheet sheet, int row, int col)
	{
		Cell cell = sheet.getCell(row, col);
		if (cell != null)
			copy(cell);
		else
			setEmpty();
	}

	/**
	 * Takes the value of the cell of the area in the row or the column of the calculating cell,
	 * as getAreaV picks it: in an array formula the cell that arrayIndex picks. No such cell gives
	 * #VALUE! (#N/A in an array formula).
	 */
	private void copyCellOf(FormulaEvaluator evaluator, Worksheet sheet, int row1, int col1, int row2, int col2)
	{
		int row = evaluator.m_iRelativeRowOffset;
		int col = evaluator.m_iRelativeColOffset;
		if (evaluator.isArrayFormula())
		{
			// Here the cell is picked by position. For example, rows 3 to 5 give a size of 3, and
			// index 1 gives row 4.
			row = row1 + evaluator.arrayIndex(false, row2 - row1 + 1);
			col = col1 + evaluator.arrayIndex(true, col2 - col1 + 1);
		}
		else if (col1 == col2 && row >= row1 && row <= row2)
			col = col1;
		else if (row1 == row2 && col >= col1 && col <= col2)
			row = row1;
		else if (row1 == row2 && col1 == col2)
		{
			row = row1;
			col = col1;
		}
		// An index past the area's size also ends up outside the bounds here.
		if (row >= row1 && row <= row2 && col >= col1 && col <= col2)
			copyCell(sheet, row, col);
		else
			setError((short) (evaluator.isArrayFormula() ? 7 : 3));
	}

	// Takes the first element of the array, or in an array formula the element that arrayIndex
	// picks; outside the array #N/A.
	private void copyElement(FormulaEvaluator evaluator, ValueArray array)
	{
		int row = 0;
		int col = 0;
		if (evaluator.isArrayFormula())
		{
			row = evaluator.arrayIndex(false, array.getRowCount());
			col = evaluator.arrayIndex(true, array.getColCount());
		}
		// Indexes are 0-based, so a plain formula reads the first element at row 0, column 0.
		if (row < array.getRowCount() && col < array.getColCount())
			copy(array.getRow(row)[col]);
		else
			setError((short) 7);
	}

	/** Turns the value into a number; false, with an error in this slot, when it cannot. */
	public boolean checkNumber(FormulaEvaluator evaluator)
	{
		if (!checkValue(evaluator))
			return false;
		if (isText())
		{
			// Lotus evaluation reads text as zero; otherwise text that reads as a number is one.
			NumericValue number = new NumericValue();
			if (evaluator.getSheet() != null && evaluator.getSheet().m_bLotusEvaluation)
				setValue(0.0);
			else if (number.stringToNumber(m_group, m_text.toString(), null) && number.isNumber())
				setValue(number.m_nNumber);
			else
				setError((short) 3);
		}
		else if (isEmpty() || isLogical())
			setValue(m_nNumber);
		// An error, or a value of another kind, gives false.
		return isNumber();
	}

	/** Turns the value into text; false, with an error in this slot, when it cannot. */
	public boolean checkText(FormulaEvaluator evaluator)
	{
		if (!checkValue(evaluator))
			return false;
		// Numbers, logicals and empty values are written as the locale writes them.
		if (!isText())
		{
			TextRun text = new TextRun();
			appendValue(text, m_group, m_group.getBasicLocaleInfo());
			setValue(text);
		}
		return true;
	}

	/** Orders this value against other as the comparison operators do: below 0, 0 or above 0. */
	public int compare(StackValue other, FormulaEvaluator evaluator)
	{
		// Numbers come before texts and texts before logicals. An empty value counts as the zero,
		// the empty text or the FALSE of the other side.
		int type = isEmpty() ? (other.isEmpty() ? 1 : other.m_eType) : m_eType;
		// Example: an empty value against the number 5 takes the number type and compares by
		// number. Two empty values both take type 1.
		int otherType = other.isEmpty() ? type : other.m_eType;
		if (type != otherType)
			return type - otherType;
		if (type == 2)
		{
			String text = isEmpty() ? "" : m_text.toString();
			String otherText = other.isEmpty() ? "" : other.m_text.toString();
			// Case is ignored, so "abc" and "ABC" compare equal.
			return text.compareToIgnoreCase(otherText);
		}
		return m_nNumber < other.m_nNumber ? -1 : m_nNumber > other.m_nNumber ? 1 : 0;
	}

	@Override
	public void copy(NumericValue src)
	{
		super.copy(src);
		if (src instanceof StackValue)
		{
			StackValue val = (StackValue) src;
			m_book = val.m_book;
			m_sheet = val.m_sheet;
			if (val.m_region != null)
			{
				if (m_region == null)
					m_region = new CellRect();
				// The region is filled into this slot's own CellRect rather than shared with src.
				m_region.copy(val.m_region);
			}
			// Arrays are shared with src by reference.
			m_roArray = val.m_roArray;
			m_rwArray = val.m_rwArray;
			m_nSheet1 = val.m_nSheet1;
			m_nSheet2 = val.m_nSheet2;
			m_nRow1 = val.m_nRow1;
			m_nCol1 = val.m_nCol1;
			m_nRow2 = val.m_nRow2;
			m_nCol2 = val.m_nCol2;
		}
	}

	/** The result as text: a text as it is, other values as the locale writes them. */
	public void getText(TextRun dest)
	{
		getText(dest, m_group);
	}
}
