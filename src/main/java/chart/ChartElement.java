package chart;

import chart.api.ChartFormat;
import core.LocaleSettings;
import core.ValueFormat;
import gfx.FillFormat;
import gfx.LineFormat;

/**
 * A part of a chart that has a place, a format and text: the chart area, the plot area, a title,
 * the legend, a label.
 */
public class ChartElement
{
	/** The number format of the element's values. */
	public ValueFormat m_valueFormat;

	/** The number format follows the source cells. */
	public boolean m_bValueFormatLinked;

	private final LocaleSettings group;
	private final ChartFormat defaultFormat = new ChartFormat();
	/**
	 * Starts as defaultFormat; isDefaultBackDropFormat compares by identity, so any setFormat,
	 * even one with equal settings, ends the default.
	 */
	private ChartFormat format = defaultFormat;
	private ChartLocation location;

	public ChartElement(LocaleSettings group)
	{
		this.group = group;
	}

	public LocaleSettings getGroup()
	{
		return group;
	}

	/** Whether the element has a place of its own. */
	public boolean checkLocation()
	{
		return location != null;
	}

	/** The place of the element; an element without one gets an automatic place. */
	public ChartLocation getLocation()
	{
		// Asking for the place makes one, after which checkLocation is true.
		if (location == null)
			location = new ChartLocation();
		return location;
	}

	public void clearLocation()
	{
		location = null;
	}

	public ChartFormat getFormat()
	{
		return format;
	}

	public void setFormat(ChartFormat format)
	{
		this.format = format;
	}

	public boolean isDefaultValueFormat()
	{
		return m_valueFormat == null;
	}

	/** Whether the element keeps the format it was made with; bIgnoreAuto: or has an automatic fill and border. */
	public boolean isDefaultBackDropFormat(boolean bIgnoreAuto)
	{
		// && binds tighter than ||: the identity test alone is enough; otherwise the fill and the
		// border must both be automatic.
		return format == defaultFormat || bIgnoreAuto && getFill().isAuto() && getLineStyle().isAuto();
	}

	public FillFormat getFill()
	{
		return format.getFill();
	}

	public LineFormat getLineStyle()
	{
		return format.getLineStyle();
	}
}
