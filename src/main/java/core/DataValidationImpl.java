package core;

import com.mirafen.CellException;
import com.mirafen.DataValidation;

import db.filter.ConstantToken;

/**
 * A data validation rule: what kind of value a cell accepts, the formulas that bound it, and the
 * texts of the prompt and error boxes. The codes are those of com.mirafen.DataValidation.
 */
public class DataValidationImpl implements CellCopyable
{
	private int m_type;
	private int m_operator;
	private int m_errorStyle;
	private String m_errorBoxText;
	private String m_errorBoxTitle;
	private String m_promtBoxText;
	private String m_promtBoxTitle;
	/** The sheet of the cells the rule applies to, and those cells. */
	private final R.Worksheet m_sheet;
	private R.DatabaseRegion m_region;
	/** The limits, or the condition of a custom rule, with references relative to the top-left cell of the first area. */
	private R.Formula m_formula1;
	private R.Formula m_formula2;
	/** The comparisons of the operators eEqual to eLessOrEqual, by operator code. */
	private static final String[] COMPARISONS = { null, null, "=", "<>", ">", "<", ">=", "<=" };

	public DataValidationImpl(R.Worksheet sheet)
	{
		m_sheet = sheet;
	}

	public void setRegion(R.DatabaseRegion region)
	{
		m_region = region;
	}

	/** An empty rule of the sheet that the sheet of this one is copied to. */
	public CellCopyable newInstance(CloneContext context)
	{
		// The sheet must already be copied in this context, or the new rule gets a null sheet.
		return new DataValidationImpl((R.Worksheet) context.findDstCopy(m_sheet));
	}

	/** Takes the kind, texts, formulas and areas of the rule state. */
	public void copy(CellState state, CloneContext context)
	{
		DataValidationImpl src = (DataValidationImpl) state;
		m_type = src.m_type;
		m_operator = src.m_operator;
		m_errorStyle = src.m_errorStyle;
		m_errorBoxText = src.m_errorBoxText;
		m_errorBoxTitle = src.m_errorBoxTitle;
		m_promtBoxText = src.m_promtBoxText;
		m_promtBoxTitle = src.m_promtBoxTitle;
		// The formulas are shared with the source, not copied.
		m_formula1 = src.m_formula1;
		m_formula2 = src.m_formula2;
		// The areas are copied into a new region on the copied sheet, so changing the areas of one
		// rule leaves the other alone.
		m_region = src.m_region == null ? null : new R.DatabaseRegion();
		if (m_region != null)
			m_region.m_sheet = (R.Worksheet) context.findDstCopy(src.m_region.m_sheet);
		// This runs only when src has a region, since getAreaCount is 0 without one.
		for (int i = 0; i < src.getAreaCount(); i++)
			m_region.add(new R.CellArea(src.getArea(i)));
	}

	/** The formula text is relative to the cell at row, col. */
	public void setFormula1(String formula, int row, int col) throws CellException
	{
		m_formula1 = parse(formula, row, col);
	}

	public void setFormula2(String formula, int row, int col) throws CellException
	{
		m_formula2 = parse(formula, row, col);
	}

	/**
	 * No text is no formula. The list of a list rule is one reference, name or string; any other
	 * text, such as red,green, is the list itself and is kept as a string.
	 */
	private R.Formula parse(String formula, int row, int col) throws CellException
	{
		if (formula == null || formula.length() == 0)
			return null;
		R.CalcEngine engine = m_sheet.m_book.getCalcEngine();
		R.Formula parsed = null;
		try
		{
			// The text is parsed in file notation for the cell at row, col.
			parsed = engine.parse(formula, m_sheet.m_book, m_sheet, row, col, 0x3000, null, getLocale());
		}
		catch (R.FormulaParseException e)
		{
			// For a list rule, text that does not parse is still kept, as a literal list.
			if (m_type != DataValidation.eUser)
				throw e;
		}
		// Other rules keep any parse. A list rule keeps its parse only when it is a single token,
		// such as one reference or name.
		if (m_type != DataValidation.eUser || parsed != null && parsed.m_firstToken.m_next == null)
			return parsed;
		NumericValue list = new NumericValue();
		list.setText(formula);
		// The whole text as typed becomes one string constant.
		return engine.valueToFormula(list);
	}

	// Formulas are read and written in the notation of files, the same in every locale.
	private LocaleInfo getLocale()
	{
		return m_sheet.m_book.getGroup().getBasicLocaleInfo(0x20000000);
	}

	private String unparse(R.Formula formula, int row, int col)
	{
		if (formula == null)
			return null;
		return m_sheet.m_book.getCalcEngine().unparse(formula, m_sheet.m_book, m_sheet, row, col, getLocale()).toString();
	}

	public int getType()
	{
		return m_type;
	}

	public void setType(int type)
	{
		m_type = type;
	}

	public int getOperator()
	{
		return m_operator;
	}

	public void setOperator(int operator)
	{
		m_operator = operator;
	}

	public int getErrorStyle()
	{
		return m_errorStyle;
	}

	public void setErrorStyle(int errorStyle)
	{
		m_errorStyle = errorStyle;
	}

	/**
	 * The condition that an entry into the cell at row, col must make true, built from the type,
	 * the operator and the limits; null when the rule sets none (any value, or a list, which the
	 * sheet checks itself).
	 */
	public String getValidationFormula1(int row, int col)
	{
		if (m_type == DataValidation.eAny || m_type == DataValidation.eUser || m_formula1 == null)
			return null;
		// The limits read for the cell as they read for the top-left cell of the first area, as files keep them.
		R.CellArea first = getAreaCount() == 0 ? null : m_region.getArea(0);
		// These are offsets from the top-left cell of the first area: row 5 with the first area
		// starting at row 2 gives dRow 3. Without areas the cell's own row and column are used.
		int dRow = first == null ? row : row - first.getRow1();
		int dCol = first == null ? col : col - first.getCol1();
		String limit1 = unparse(m_formula1, dRow, dCol);
		if (m_type == DataValidation.eFormula)
			return limit1;
		TextRun ref = new TextRun();
		// The tested cell is written as a reference, which the condition uses as the value.
		R.RefFormatter.formatRCNr(row, col, false, false, ref);
		String cell = ref.toString();
		String value = m_type == DataValidation.eTextLength ? "LEN(" + cell + ")" : cell;
		StringBuilder condition = new StringBuilder("AND(");
		// Text-length rules test the LEN of the text, so they skip the number check.
		if (m_type != DataValidation.eTextLength)
			condition.append("ISNUMBER(").append(cell).append("),");
		// Whole-number rules also require the value to equal its INT.
		if (m_type == DataValidation.eInteger)
			condition.append("INT(").append(cell).append(")=").append(cell).append(',');
		// A number rule between 1 and 10 for cell c gives AND(ISNUMBER(c),c>=1,c<=10).
		if (m_operator == DataValidation.eBetween)
			condition.append(value).append(">=").append(limit1).append(',').append(value).append("<=")
					.append(unparse(m_formula2, dRow, dCol));
		else if (m_operator == DataValidation.eNotBetween)
			condition.append("OR(").append(value).append('<').append(limit1).append(',').append(value).append('>')
					.append(unparse(m_formula2, dRow, dCol)).append(')');
		else
			condition.append(value).append(COMPARISONS[m_operator]).append(limit1);
		return condition.append(')').toString();
	}

	/** The first formula as text, without the leading '='. */
	public String getFormula1()
	{
		// The formula is read at offset 0, 0, so references show as they stand for the top-left
		// cell of the first area.
		return unparse(m_formula1, 0, 0);
	}

	public void setFormula1(String formula) throws CellException
	{
		setFormula1(formula, 0, 0);
	}

	public String getFormula2()
	{
		return unparse(m_formula2, 0, 0);
	}

	public void setFormula2(String formula) throws CellException
	{
		setFormula2(formula, 0, 0);
	}

	/** Whether the first formula is a single string constant, the literal list of a list rule. */
	public boolean isStringToken()
	{
		return m_formula1 != null && m_formula1.m_firstToken instanceof ConstantToken && m_formula1.m_firstToken.m_next == null
				&& ((ConstantToken) m_formula1.m_firstToken).m_value.isText();
	}

	public String getErrorBoxText()
	{
		return m_errorBoxText;
	}

	public void setErrorBoxText(String errorBoxText)
	{
		m_errorBoxText = errorBoxText;
	}

	public String getErrorBoxTitle()
	{
		return m_errorBoxTitle;
	}

	public void setErrorBoxTitle(String errorBoxTitle)
	{
		m_errorBoxTitle = errorBoxTitle;
	}

	public String getPromtBoxText()
	{
		return m_promtBoxText;
	}

	public void setPromtBoxText(String promtBoxText)
	{
		m_promtBoxText = promtBoxText;
	}

	public String getPromtBoxTitle()
	{
		return m_promtBoxTitle;
	}

	public void setPromtBoxTitle(String promtBoxTitle)
	{
		m_promtBoxTitle = promtBoxTitle;
	}

	public int getAreaCount()
	{
		// No region counts as no areas, so the loops that use this need no null check.
		return m_region == null ? 0 : m_region.getAreaCount();
	}

	public R.CellArea getArea(int index)
	{
		return m_region.getArea(index);
	}

	/** Whether the rule applies to the cell. */
	public boolean contains(int row, int col)
	{
		for (int i = 0; i < getAreaCount(); i++)
			if (m_region.getArea(i).contains(row, col))
				return true;
		return false;
	}

	/** Whether the rule applies to every cell of range. */
	public boolean contains(R.ConstCellRange range)
	{
		// A single area must hold the whole range; a range split over two areas does not count.
		for (int i = 0; i < getAreaCount(); i++)
			if (m_region.getArea(i).contains(range))
				return true;
		return false;
	}

	/** Whether the rule applies to a cell of the range. */
	public boolean intersects(int row1, int col1, int row2, int col2)
	{
		for (int i = 0; i < getAreaCount(); i++)
			if (m_region.getArea(i).intersects(row1, col1, row2, col2))
				return true;
		return false;
	}

	/** Makes the rule apply to the areas of region too. */
	public void addAreas(R.CellRect region)
	{
		// The areas are copied, so later changes to region do not reach the rule.
		if (m_region == null)
			m_region = new R.DatabaseRegion();
		for (int i = 0; i < region.getAreaCount(); i++)
			m_region.add(new R.CellArea(region.getArea(i)));
	}

	/** Takes the cells of the range out of the areas of the rule; those cells check no rule any more. */
	public void remove(int row1, int col1, int row2, int col2)
	{
		R.CellRange range = new R.CellRange(row1, col1, row2, col2);
		// The old first area is kept so that the formulas can be shifted once the areas are
		// replaced.
		R.CellArea first = m_region.getArea(0);
		R.DatabaseRegion rest = new R.DatabaseRegion();
		rest.m_sheet = m_region.m_sheet;
		for (int i = 0; i < getAreaCount(); i++)
		{
			R.CellArea area = m_region.getArea(i);
			R.CellRange cut = new R.CellRange(area);
			// Only the overlap loses its validation format.
			if (cut.intersect(range))
				clearRule(cut);
			// The parts of the area outside the range stay in the rule as new areas.
			for (R.CellRange piece : area.subtract(range))
				rest.add(new R.CellArea(piece));
		}
		m_region = rest;
		// The formulas keep their meaning when the top-left cell of the first area moves.
		if (getAreaCount() != 0)
			try
			{
				// The shift is how far the new top-left corner lies from the old one: moving from
				// row 2 to row 4 gives dRow 2. When no areas remain, the formulas stay as they
				// were.
				int dRow = getArea(0).getRow1() - first.getRow1(), dCol = getArea(0).getCol1() - first.getCol1();
				// A null formula stays null through both steps.
				m_formula1 = parse(unparse(m_formula1, dRow, dCol), 0, 0);
				m_formula2 = parse(unparse(m_formula2, dRow, dCol), 0, 0);
			}
			catch (CellException e)
			{
				// Text that the rule unparsed itself parses again.
			}
	}

	/** Takes the rule off its sheet: the cells of its areas check no rule any more. */
	public void remove()
	{
		for (int i = 0; i < getAreaCount(); i++)
			clearRule(m_region.getArea(i));
	}

	private void clearRule(R.CellRange area)
	{
		try
		{
			// A new ValidationFormat is written over exactly the cells of the area.
			new R.ValidationFormat(m_sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2())
					.setCellFormats(m_sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
		}
		catch (CellException e)
		{
			// Taking a rule away changes no value, so nothing refuses it.
		}
	}

	/** Marks the formats of the cells of the rule as used by the book. */
	public void setUsed()
	{
		for (int i = 0; i < getAreaCount(); i++)
		{
			R.CellArea area = m_region.getArea(i);
			// Rows past m_sheet.getRow2() are not walked; columns are walked to the end of the
			// area.
			for (int row = area.getRow1(); row <= Math.min(area.getRow2(), m_sheet.getRow2()); row++)
				for (int col = area.getCol1(); col <= area.getCol2(); col++)
				{
					R.Cell cell = m_sheet.getCell(row, col);
					// A cell that does not exist has no format to mark.
					if (cell != null)
						cell.m_format.setUsed();
				}
		}
	}

	/** The validations of a sheet. */
	public static class Array extends CellArrayBase
	{
		public Array()
		{
			// The items array is typed DataValidationImpl[], so get can cast.
			super(DataValidationImpl.class);
		}

		public DataValidationImpl get(int index)
		{
			return (DataValidationImpl) getObject(index);
		}
	}
}
