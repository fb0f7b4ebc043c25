package R;

import com.mirafen.CellException;

import core.LocaleInfo;
import core.NumericValue;

/**
 * One rule of conditional formatting on a sheet: its condition, the format it applies, and the
 * colour scale, data bar and icon set of a file.
 */
public class ConditionalFormat implements core.CellCopyable
{
	/** Lower values are evaluated first. */
	public int m_priority;
	private final Worksheet m_sheet;
	private short m_type;
	private short m_operator;
	private String m_containText;
	private DxfFormat m_customFormat;
	private CellFormat m_cellFormat;
	private ColorScale m_colorScale = new ColorScale();
	private DataBarFormat m_databar = new DataBarFormat();
	private IconSetRule m_iconSet = new IconSetRule();
	/** The limits of a cell-value condition, or the formula of a formula condition, relative to the first cell of the ranges. */
	private Formula m_formula1;
	private Formula m_formula2;

	public ConditionalFormat(Worksheet sheet)
	{
		m_sheet = sheet;
	}

	/** An empty rule of the sheet that the sheet of this one is copied to. */
	public core.CellCopyable newInstance(core.CloneContext context)
	{
		// The context must already know the copy of the sheet.
		return new ConditionalFormat((Worksheet) context.findDstCopy(m_sheet));
	}

	/** Takes the condition, formats and formulas of the rule state; the parts that only files fill are shared. */
	public void copy(core.CellState state, core.CloneContext context)
	{
		ConditionalFormat src = (ConditionalFormat) state;
		m_priority = src.m_priority;
		m_type = src.m_type;
		m_operator = src.m_operator;
		m_containText = src.m_containText;
		m_customFormat = src.m_customFormat;
		// Only the cell format is mapped to its copy; formulas, scale, bar and icon set are the
		// same objects as in src, so changing one in place changes both rules.
		m_cellFormat = (CellFormat) CopyUtil.getDstCopy(src.m_cellFormat, context);
		m_colorScale = src.m_colorScale;
		m_databar = src.m_databar;
		m_iconSet = src.m_iconSet;
		m_formula1 = src.m_formula1;
		m_formula2 = src.m_formula2;
	}

	public short getType()
	{
		return m_type;
	}

	public void setType(short type)
	{
		m_type = type;
	}

	public short getOperator()
	{
		return m_operator;
	}

	/**
	 * Sets the operator and brings the formulas in line with it.
	 */
	public void setOperator(short operator)
	{
		m_operator = operator;
		// Only between and not between (1 and 2) compare with a second formula.
		if (operator != 1 && operator != 2)
			m_formula2 = null;
	}

	/**
	 * Sets the operator code as it stands, without touching the formulas.
	 */
	public void setOperatorDrectly(short operator)
	{
		// Unlike setOperator, the second formula is kept for any operator.
		m_operator = operator;
	}

	public void setContainText(String text)
	{
		m_containText = text;
	}

	/** The text that a text condition of a file looks for. */
	public String getContainText()
	{
		return m_containText;
	}

	public void setCustomFormat(DxfFormat format)
	{
		m_customFormat = format;
	}

	/** The differential format that a rule read from a file applies; null for a rule made here. */
	public DxfFormat getCustomFormat()
	{
		return m_customFormat;
	}

	/** The format that the cells take while the condition holds. */
	public CellFormat getCellFormat()
	{
		return m_cellFormat;
	}

	public void setCellFormat(CellFormat format)
	{
		m_cellFormat = format;
	}

	/**
	 * The formula text is relative to the cell at row, col.
	 */
	public void setFormula1(String formula, int row, int col) throws CellException
	{
		// Null or empty text clears the formula.
		m_formula1 = parse(formula, row, col);
	}

	public void setFormula2(String formula, int row, int col) throws CellException
	{
		m_formula2 = parse(formula, row, col);
	}

	private Formula parse(String formula, int row, int col) throws CellException
	{
		if (formula == null || formula.length() == 0)
			return null;
		return m_sheet.m_book.getCalcEngine().parse(formula, m_sheet.m_book, m_sheet, row, col, 0x3000, null, getLocale());
	}

	// Formulas are read and written in the notation of files, the same in every locale.
	private LocaleInfo getLocale()
	{
		return m_sheet.m_book.getGroup().getBasicLocaleInfo(0x20000000);
	}

	/**
	 * The formula text as seen from the cell at row, col.
	 */
	public String getFormula1(int row, int col) throws CellException
	{
		return unparse(m_formula1, row, col);
	}

	public String getFormula2(int row, int col) throws CellException
	{
		return unparse(m_formula2, row, col);
	}

	private String unparse(Formula formula, int row, int col)
	{
		// A missing formula gives null, not empty text.
		if (formula == null)
			return null;
		return m_sheet.m_book.getCalcEngine().unparse(formula, m_sheet.m_book, m_sheet, row, col, getLocale()).toString();
	}

	public ColorScale getColorScale()
	{
		return m_colorScale;
	}

	public DataBarFormat getDatabar()
	{
		return m_databar;
	}

	public IconSetRule getIconSet()
	{
		return m_iconSet;
	}

	/** Whether the condition holds for cell at row, col. */
	public boolean isSatisfied(Cell cell, int row, int col)
	{
		if (m_type == 0 || m_formula1 == null)
			// No condition; data bars, colour scales, icon sets and the rankings of a file give the cells no format.
			return false;
		NumericValue limit1 = evaluate(m_formula1, row, col);
		if (m_type != 1)
			// A formula condition, and the text, blank and error conditions of a file, which keep theirs as a formula.
			return !limit1.isError() && (limit1.isLogical() || limit1.isNumber()) && limit1.getNumber() != 0;
		// A missing cell compares as an empty value.
		NumericValue value = cell == null ? new NumericValue() : cell;
		if (value.isError() || limit1.isError())
			return false;
		if (m_operator == 1 || m_operator == 2)
		{
			// With no second limit neither between nor not between holds.
			if (m_formula2 == null)
				return false;
			NumericValue limit2 = evaluate(m_formula2, row, col);
			if (limit2.isError())
				return false;
			// The limits may be given either way round.
			boolean between = compare(value, limit1) >= 0 && compare(value, limit2) <= 0
					|| compare(value, limit2) >= 0 && compare(value, limit1) <= 0;
			// Operator 1 holds within the limits, 2 outside them; a value equal to a limit counts
			// as within.
			return between == (m_operator == 1);
		}
		int order = compare(value, limit1);
		// 3 equal, 4 not equal, 5 greater, 6 less, 7 greater or equal, 8 less or equal; any other
		// code never holds.
		switch (m_operator)
		{
		case 3:
			return order == 0;
		case 4:
			return order != 0;
		case 5:
			return order > 0;
		case 6:
			return order < 0;
		case 7:
			return order >= 0;
		case 8:
			return order <= 0;
		default:
			return false;
		}
	}

	// The value of the formula as it reads for the cell at row, col, kept apart from the evaluator's own.
	private NumericValue evaluate(Formula formula, int row, int col)
	{
		NumericValue result = new NumericValue();
		result.copy(m_sheet.m_book.getCalcEngine().evaluate(formula, m_sheet, row, col, true));
		return result;
	}

	// Orders values as the comparison operators of formulas do: numbers before texts before
	// logicals, texts without regard to case, an empty value as the zero, empty text or FALSE of the other.
	private static int compare(NumericValue value, NumericValue other)
	{
		// An empty value takes the type of the other, so empty against "abc" compares "" with
		// "abc"; two empty values both take type 1 and compare as 0 and 0, equal.
		int type = value.isEmpty() ? (other.isEmpty() ? 1 : other.getType()) : value.getType();
		int otherType = other.isEmpty() ? type : other.getType();
		// Values of different types are ordered by their type codes alone.
		if (type != otherType)
			return type - otherType;
		if (type == 2)
			return (value.isEmpty() ? "" : value.m_text.toString()).compareToIgnoreCase(other.isEmpty() ? "" : other.m_text.toString());
		double number = value.isEmpty() ? 0 : value.getNumber();
		double otherNumber = other.isEmpty() ? 0 : other.getNumber();
		return number < otherNumber ? -1 : number > otherNumber ? 1 : 0;
	}

	/**
	 * Where value, a number of one of the cells, lies on the data bar of the rule over the numbers
	 * in the areas of info: 0 at the min point or below, 1 at the max point or above; NaN when a
	 * point is not a number.
	 */
	public double getBarRatio(double value, ConditionalFormatInfo info) throws CellException
	{
		// The buffer doubles when full: 16, 32, 64.
		double[] numbers = new double[16];
		int count = 0;
		for (int i = 0; i < info.getAreaCount(); i++)
		{
			ConstCellRange area = info.getAreaConst(i);
			// Only the rows and columns that hold cells are walked.
			int lastRow = Math.min(m_sheet.getLastRow(), area.getRow2());
			for (int row = area.getRow1(); row <= lastRow; row++)
			{
				int lastCol = Math.min(m_sheet.getLastColForRow(row), area.getCol2());
				for (int col = area.getCol1(); col <= lastCol; col++)
				{
					Cell cell = m_sheet.getCell(row, col);
					if (cell == null || !cell.isNumber())
						continue;
					if (count == numbers.length)
						numbers = java.util.Arrays.copyOf(numbers, count * 2);
					numbers[count++] = cell.getNumber();
				}
			}
		}
		// Trimmed to the count, so the sort and the points see only the numbers found.
		numbers = java.util.Arrays.copyOf(numbers, count);
		java.util.Arrays.sort(numbers);
		// info must hold at least one area; formula points are read relative to the first cell of
		// its first area.
		ConstCellRange first = info.getAreaConst(0);
		double low = point(m_databar.getMinPoint(), numbers, first);
		double high = point(m_databar.getMaxPoint(), numbers, first);
		if (high <= low)
			// Points that meet or cross: values from the min point on get the longest bar.
			return value < low ? 0 : 1;
		// Low 10, high 50 and value 20 give 0.25; values beyond the points are held to 0 and 1.
		return Math.min(1, Math.max(0, (value - low) / (high - low)));
	}

	// The value of a min or max point of a data bar over the sorted numbers of its cells; a number,
	// percent, percentile or formula point reads its value as a formula from the first cell.
	private double point(CfvoCriterion point, double[] numbers, ConstCellRange first) throws CellException
	{
		// The areas must hold at least one number, or numbers[0] throws.
		double lowest = numbers[0], highest = numbers[numbers.length - 1];
		if (point.getType() == 1)
			return lowest;
		if (point.getType() == 2)
			return highest;
		// The value text is parsed again on every call.
		NumericValue result = evaluate(parse(point.getValue(), first.getRow1(), first.getCol1()), first.getRow1(), first.getCol1());
		if (!result.isNumber())
			return Double.NaN;
		double number = result.getNumber();
		switch (point.getType())
		{
		case 3:
			// A percent of the span: 25 over numbers from 0 to 200 gives 50.
			return lowest + (highest - lowest) * number / 100;
		case 5:
		{
			// Inclusive percentile, between the two numbers around its rank.
			double rank = Math.min(Math.max(number, 0), 100) / 100 * (numbers.length - 1);
			int below = (int) Math.floor(rank);
			// above stays within the array when the rank falls on the last number.
			int above = Math.min(below + 1, numbers.length - 1);
			return numbers[below] + (numbers[above] - numbers[below]) * (rank - below);
		}
		default:
			// Number and formula points give their value itself.
			return number;
		}
	}

	/** Lays the format of the condition over format. */
	public void addToFormat(CellFormat format)
	{
		// The cell format is laid on first, then the differential format of a file.
		if (m_cellFormat != null)
			format.merge(m_cellFormat);
		if (m_customFormat != null)
			m_customFormat.addToFormat(format);
	}

	public static class Array
	{
	}
}
