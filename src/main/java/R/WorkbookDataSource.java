package R;

import core.LocaleSettings;
import core.TextRun;
import core.ValueArray;

/**
 * A chart data source whose series come from ranges of a workbook. Dimensions of a series: 0 its
 * name, 1 values, 2 categories (X values), 3 bubble sizes. The values are read from the cells each
 * time they are asked for, so the chart follows its cells.
 */
public class WorkbookDataSource extends DataSourceBase
{
	/** The axis titles taken from the data, by axis group and axis type, or null. */
	public final String[][] m_axisTitles = new String[2][3];

	public WorkbookDataSource(LocaleSettings group)
	{
		super(group);
	}

	/** The source of one series: its name and a dimension per kind of value. */
	public static class SeriesSource implements Series
	{
		private final Dimension[] dimensions = {new Dimension(), new Dimension(), new Dimension(), new Dimension()};

		/** The text of the name cell, or null. */
		public String getName()
		{
			Dimension name = dimensions[0];
			// Only the first cell of the name range is read.
			return name.sheet == null ? null : name.sheet.getText(name.row1, name.col1);
		}

		public Dimension getDimension(int dimension)
		{
			return dimensions[dimension];
		}

		public int getCount()
		{
			return dimensions[1].getCount();
		}

		public double getValue(int index)
		{
			Dimension values = dimensions[1];
			return values.sheet.getNumber(values.getRow(index), values.getCol(index), true);
		}
	}

	/** The cells one dimension of a series takes its values from. */
	public static class Dimension
	{
		/** The values of a dimension without cells, as read, or null. */
		public ValueArray m_values;

		private Worksheet sheet;
		private int row1, col1, row2, col2;

		/** Takes the values from the cells row1, col1 to row2, col2 of sheet. */
		public void set(Worksheet sheet, int row1, int col1, int row2, int col2)
		{
			this.sheet = sheet;
			this.row1 = row1;
			this.col1 = col1;
			this.row2 = row2;
			this.col2 = col2;
		}

		/** The formula of the range, or null; bAbsolute makes every reference absolute. */
		public String getFormula(boolean bAbsolute)
		{
			if (sheet == null)
				return null;
			TextRun text = new TextRun();
			RefFormatter.formatArea(sheet, row1, col1, row2, col2, bAbsolute, bAbsolute, bAbsolute, bAbsolute, false, text);
			return text.toString();
		}

		int getCount()
		{
			// A dimension without a sheet counts 0, so loops over getCount never touch the null
			// sheet.
			return sheet == null ? 0 : (row2 - row1 + 1) * (col2 - col1 + 1);
		}

		/** The row and the column of the value at index, the cells taken row by row. */
		int getRow(int index)
		{
			// The cells are read row by row. With columns 2 to 4 (width 3), index 4 is at row1 +
			// 1, column 3.
			return row1 + index / (col2 - col1 + 1);
		}

		int getCol(int index)
		{
			return col1 + index % (col2 - col1 + 1);
		}

		boolean hasText()
		{
			for (int i = 0; i < getCount(); i++)
			{
				Cell cell = sheet.getCell(getRow(i), getCol(i));
				if (cell != null && cell.isText())
					return true;
			}
			return false;
		}
	}

	/**
	 * Makes a series of each column of the range, or of each row when it is wider than high. A
	 * first row (column) of texts gives the names, a first column (row) of texts the categories.
	 */
	public void setRange(Worksheet sheet, int row1, int col1, int row2, int col2)
	{
		series.clear();
		// Ties go to columns: rows 0 to 4 and columns 0 to 2 give 4 >= 2, so three column series
		// of five cells each.
		boolean byCols = row2 - row1 >= col2 - col1;
		// Worked out as if the series were columns; rc swaps row and column for series in rows.
		int first = byCols ? row1 : col1, last = byCols ? row2 : col2, from = byCols ? col1 : row1, to = byCols ? col2 : row2;
		// Names need at least two cells along a series, so that values remain after the name. Only
		// the cell at the first row and the last column is tested.
		boolean names = last > first && isText(sheet, byCols, first, to);
		// Only the cell at the last row and the first column is tested, so a text in that corner
		// makes the whole first column the categories.
		boolean categories = to > from && isText(sheet, byCols, last, from);
		// When the first column holds the categories, it is not a series itself.
		for (int s = categories ? from + 1 : from; s <= to; s++)
		{
			SeriesSource source = new SeriesSource();
			// Values and categories start below the name row, so the two stay the same length.
			int values = names ? first + 1 : first;
			if (names)
				set(source.getDimension(0), sheet, byCols, first, s, first, s);
			set(source.getDimension(1), sheet, byCols, values, s, last, s);
			if (categories)
				set(source.getDimension(2), sheet, byCols, values, from, last, from);
			series.add(source);
		}
	}

	private static boolean isText(Worksheet sheet, boolean byCols, int r, int c)
	{
		// For series in rows, r and c are swapped back into sheet order.
		Cell cell = byCols ? sheet.getCell(r, c) : sheet.getCell(c, r);
		return cell != null && cell.isText();
	}

	private static void set(Dimension dimension, Worksheet sheet, boolean byCols, int r1, int c1, int r2, int c2)
	{
		if (byCols)
			dimension.set(sheet, r1, c1, r2, c2);
		else
			dimension.set(sheet, c1, r1, c2, r2);
	}

	/** A new last series with no cells yet, whose dimensions are then set. */
	SeriesSource addSeries()
	{
		SeriesSource source = new SeriesSource();
		series.add(source);
		return source;
	}

	/** Makes the series of this source read the same cells as the series of src. */
	public void copy(WorkbookDataSource src)
	{
		series.clear();
		for (int i = 0; i < src.getSeriesCount(); i++)
		{
			SeriesSource from = src.getSeriesSource(i), to = new SeriesSource();
			for (int d = 0; d < 4; d++)
			{
				Dimension dimension = from.getDimension(d);
				to.getDimension(d).set(dimension.sheet, dimension.row1, dimension.col1, dimension.row2, dimension.col2);
				// The same ValueArray object is shared by both sources, not duplicated.
				to.getDimension(d).m_values = dimension.m_values;
			}
			series.add(to);
		}
		m_title = src.m_title;
	}

	/** Brings the series sources up to date before the chart is written to a file: the book is recalculated. */
	public void prepareForWrite()
	{
		for (int i = 0; i < getSeriesCount(); i++)
		{
			Dimension values = getSeriesSource(i).getDimension(1);
			if (values.sheet != null)
				values.sheet.getBook().checkRecalc(true);
		}
	}

	/**
	 * Puts the range of each dimension through map, the fix-up that the formulas of the book take
	 * when cells move; a dimension whose cells are gone keeps no range.
	 */
	public void fixup(java.util.function.UnaryOperator<db.filter.FormulaToken> map)
	{
		for (int i = 0; i < getSeriesCount(); i++)
			for (int d = 0; d < 4; d++)
			{
				Dimension dimension = getSeriesSource(i).getDimension(d);
				if (dimension.sheet == null)
					continue;
				db.filter.FormulaToken fixed = map.apply(new db.filter.AreaToken(dimension.sheet, null, dimension.row1, false, dimension.col1,
						false, dimension.row2, false, dimension.col2, false));
				if (fixed instanceof db.filter.AreaToken)
				{
					db.filter.AreaToken area = (db.filter.AreaToken) fixed;
					dimension.set(area.m_sheet, area.m_nRow1, area.m_nCol1, area.m_nRow2, area.m_nCol2);
				}
				else
					dimension.set(null, 0, 0, 0, 0);
			}
	}

	public SeriesSource getSeriesSource(int seriesIndex)
	{
		return (SeriesSource) getSeries(seriesIndex);
	}

	/** "numeric" or "text": the kind of the values of a dimension. */
	public String getValueType(int seriesIndex, int dimension)
	{
		// A series index past the end gives "numeric" rather than failing.
		return seriesIndex < getSeriesCount() && getSeriesSource(seriesIndex).getDimension(dimension).hasText() ? "text" : "numeric";
	}

	/** Whether the range of a dimension spans several rows and several columns, as categories in levels do. */
	public boolean isMultiLevelFormula(int seriesIndex, int dimension)
	{
		Dimension range = getSeriesSource(seriesIndex).getDimension(dimension);
		// A single row or a single column is never multi-level.
		return range.row2 > range.row1 && range.col2 > range.col1;
	}

	/** The literal values of a dimension that has no range, or null. */
	public ValueArray getValueArray(int seriesIndex, int dimension)
	{
		Dimension range = getSeriesSource(seriesIndex).getDimension(dimension);
		// Literal values count only when there is no range; with a range, m_values is ignored.
		return range.sheet == null ? range.m_values : null;
	}

	public LocaleSettings getFormatContext()
	{
		return group;
	}

	public String getAxisTitle(short axisType, int axisGroup)
	{
		return m_axisTitles[axisGroup][axisType];
	}
}
