package R;

import core.LocaleSettings;
import core.ValueArray;

/**
 * A chart data source whose series come from ranges of a workbook. Dimensions of a series: 0 its
 * name, 1 values, 2 categories (X values), 3 bubble sizes.
 */
public class WorkbookDataSource extends DataSourceBase
{
	/** The source of one series: its name and a dimension per kind of value. */
	public static class SeriesSource
	{
		public String getName()
		{
			throw new UnsupportedOperationException("#19");
		}

		public Dimension getDimension(int dimension)
		{
			throw new UnsupportedOperationException("#19");
		}
	}

	/** The cells one dimension of a series takes its values from. */
	public static class Dimension
	{
		/** The formula of the range, or null; bAbsolute makes every reference absolute. */
		public String getFormula(boolean bAbsolute)
		{
			throw new UnsupportedOperationException("#19");
		}
	}

	/** Brings the series sources up to date before the chart is written to a file. */
	public void prepareForWrite()
	{
		throw new UnsupportedOperationException("#19");
	}

	public SeriesSource getSeriesSource(int seriesIndex)
	{
		throw new UnsupportedOperationException("#19");
	}

	/** "numeric" or "text": the kind of the values of a dimension. */
	public String getValueType(int seriesIndex, int dimension)
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isMultiLevelFormula(int seriesIndex, int dimension)
	{
		throw new UnsupportedOperationException("#19");
	}

	/** The literal values of a dimension that has no range, or null. */
	public ValueArray getValueArray(int seriesIndex, int dimension)
	{
		throw new UnsupportedOperationException("#19");
	}

	public LocaleSettings getFormatContext()
	{
		throw new UnsupportedOperationException("#19");
	}

	public String getAxisTitle(short axisType, int axisGroup)
	{
		throw new UnsupportedOperationException("#19");
	}
}
