package chart.api;

import chart.ChartElement;
import chart.ChartLine;

/**
 * The data labels of a series or of one data point.
 */
public class DataLabelApi
{
	public ChartFormat getFormat()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setFormat(ChartFormat format)
	{
		throw new UnsupportedOperationException("#19");
	}

	public short getSeriesType()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean hasLabel()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean hasStyle()
	{
		throw new UnsupportedOperationException("#19");
	}

	public Style getStyle()
	{
		throw new UnsupportedOperationException("#19");
	}

	public Style createStyle()
	{
		throw new UnsupportedOperationException("#19");
	}

	public Style getStyleImpl()
	{
		throw new UnsupportedOperationException("#19");
	}

	public ChartElement getLabelImpl()
	{
		throw new UnsupportedOperationException("#19");
	}

	public ChartLine getLeaderLines()
	{
		throw new UnsupportedOperationException("#19");
	}

	/** How a data label shows: its content flags, separator, position and text. */
	public static class Style
	{
		/** Content flags: 1 series name, 2 category name, 4 value, 8 percent, 0x10 bubble size. */
		public short m_sType;
		/** The separator between the parts, or null for the default. */
		public String m_separator;

		public short getPosition()
		{
			throw new UnsupportedOperationException("#19");
		}

		public boolean isAutoText()
		{
			throw new UnsupportedOperationException("#19");
		}

		public String getText()
		{
			throw new UnsupportedOperationException("#19");
		}

		public void setText(String text, boolean autoUpdate)
		{
			throw new UnsupportedOperationException("#19");
		}
	}
}
