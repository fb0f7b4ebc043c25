package chart.api;

import chart.ChartElement;
import chart.ChartLine;
import core.LocaleSettings;

/**
 * The data labels of a series or of one data point.
 */
public class DataLabelApi
{
	/** The label's own place and text settings, or null. */
	public ChartElement m_label;

	private final SeriesApi series;
	/**
	 * Not shared with the series' format. setFormat may replace it, with null as well.
	 */
	private ChartFormat format = new ChartFormat();
	/**
	 * The fallback that getStyle returns while the label has no style of its own. Changing it
	 * leaves hasStyle false.
	 */
	private final Style defaultStyle = new Style();
	private Style style;
	private final ChartLine leaderLines = new ChartLine(false);

	public DataLabelApi(SeriesApi series)
	{
		this.series = series;
	}

	public ChartFormat getFormat()
	{
		return format;
	}

	public void setFormat(ChartFormat format)
	{
		this.format = format;
	}

	public short getSeriesType()
	{
		return series.getType();
	}

	public boolean hasLabel()
	{
		return m_label != null;
	}

	public boolean hasStyle()
	{
		return style != null;
	}

	public Style getStyle()
	{
		return getStyleImpl();
	}

	/** The label's own style, made if it has none yet. */
	public Style createStyle()
	{
		// After this call hasStyle is true, and getStyle returns this style instead of the
		// default.
		if (style == null)
			style = new Style();
		return style;
	}

	/** The label's own style, or the default of a label without one. */
	public Style getStyleImpl()
	{
		return style != null ? style : defaultStyle;
	}

	public ChartElement getLabelImpl()
	{
		return m_label;
	}

	public ChartLine getLeaderLines()
	{
		return leaderLines;
	}

	/** How a data label shows: its content flags, separator, position and text. */
	public static class Style
	{
		/** Content flags: 1 series name, 2 category name, 4 value, 8 percent, 0x10 bubble size. */
		public short m_sType;
		/** The separator between the parts, or null for the default. */
		public String m_separator;
		/** 0 none, else 1 + the index of the position (outEnd, inEnd, ctr ... bestFit). */
		public short m_sPosition;
		private String text;
		private boolean autoText = true;

		public short getPosition()
		{
			return m_sPosition;
		}

		public boolean isAutoText()
		{
			return autoText;
		}

		public String getText()
		{
			return text;
		}

		/** autoUpdate: the text follows the data instead of staying as given. */
		public void setText(String text, boolean autoUpdate)
		{
			// The text is kept even when autoUpdate is set.
			this.text = text;
			autoText = autoUpdate;
		}
	}
}
