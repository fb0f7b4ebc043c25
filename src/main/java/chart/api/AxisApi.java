package chart.api;

import chart.CategoryScale;
import chart.ChartElement;
import chart.ChartLine;
import chart.ChartShapeFormat;
import chart.SeriesScale;
import chart.TimeScale;
import core.LocaleSettings;
import drawing.escher.ShapeFormat;

/**
 * One axis of a chart: its scale, gridlines, ticks, title, labels and line.
 */
public class AxisApi
{
	/** The axis runs up the plot: the value axis, or the category axis of a bar chart. */
	public boolean m_bVertical;

	/** The c:auto and c:noMultiLvlLbl values as read, or null. */
	public String m_axisAuto, m_noMultiLvlLbl;

	private final short type;
	private ChartFormat format = new ChartFormat();
	private int lengthRatio = 100;
	private boolean visible = true;
	/**
	 * Only the minor grid is made here; the constructor makes the major grid, visible for the
	 * value axis alone.
	 */
	private final ChartLine majorGrid, minorGrid = new ChartLine(false);
	/**
	 * Major ticks start out (3) and minor ticks none (2); isDefaultStyle compares against these.
	 */
	private final Tick majorTick = new Tick((short) 3), minorTick = new Tick((short) 2);
	private AxisScale scale;
	/**
	 * Made before the constructor sets the scale; it only keeps this axis and reads the scale on
	 * each call.
	 */
	private final SeriesScale seriesScale = new SeriesScale(this);
	private final TitleApi title;
	private final ChartElement labels;

	/** The axis of type 0 X (categories), 1 Y (values) or 2 Z (series). */
	public AxisApi(short type, LocaleSettings group)
	{
		this.type = type;
		m_bVertical = type == 1;
		majorGrid = new ChartLine(type == 1);
		// X gets a category scale and Y a value scale; Z gets a series scale (3), not a date
		// scale.
		setScaleType(type == 0 ? 0 : type == 1 ? (short) 1 : 3);
		title = new TitleApi(group);
		labels = new ChartElement(group);
	}

	public short getType()
	{
		return type;
	}

	public boolean isVertical()
	{
		return m_bVertical;
	}

	public ChartFormat getFormat()
	{
		return format;
	}

	public void setFormat(ChartFormat format)
	{
		this.format = format;
	}

	public int getLengthRatio()
	{
		return lengthRatio;
	}

	public void setLengthRatio(int value)
	{
		lengthRatio = value;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean value)
	{
		visible = value;
	}

	public ChartLine getMajorGrid()
	{
		return majorGrid;
	}

	public ChartLine getMinorGrid()
	{
		return minorGrid;
	}

	public Tick getMajorTick()
	{
		return majorTick;
	}

	public Tick getMinorTick()
	{
		return minorTick;
	}

	public AxisScale getScale()
	{
		return scale;
	}

	/** Gives the axis a new scale of the type: 0 category, 1 value, 2 date, 3 series. */
	public void setScaleType(short scaleType)
	{
		// Any type other than 0, 1 or 2 gives a plain AxisScale of that type; the old scale and
		// its settings are dropped.
		scale = scaleType == 0 ? new CategoryScale() : scaleType == 1 ? new DisplayUnitScale()
				: scaleType == 2 ? new TimeScale() : new AxisScale(scaleType);
	}

	public DisplayUnitScale getValueScaleImpl()
	{
		// Only for a value scale; any other scale throws ClassCastException.
		return (DisplayUnitScale) scale;
	}

	public TimeScale getTimeScaleImpl()
	{
		// Only while the scale is a date scale.
		return (TimeScale) scale;
	}

	public CategoryScale getCategoryScaleImpl()
	{
		return (CategoryScale) scale;
	}

	public SeriesScale getSeriesScale()
	{
		return seriesScale;
	}

	public TitleApi getTitle()
	{
		return title;
	}

	public ChartElement getLabels()
	{
		return labels;
	}

	public ShapeFormat getRWLine()
	{
		return new ChartShapeFormat(null, format.getFill(), format.getLineStyle());
	}

	public String getAxisAuto()
	{
		return m_axisAuto;
	}

	public String getNoMultiLvlLbl()
	{
		return m_noMultiLvlLbl;
	}

	/** The tick marks of an axis and the position of their labels. */
	public static class Tick
	{
		private final short defaultStyle;
		/** 0 cross, 1 in, 2 none, 3 out. */
		public short m_sStyle;
		/** 0 none, 1 low, 2 high, 3 next to the axis. */
		private short labelPosition = 3;

		public Tick(short defaultStyle)
		{
			// The style and its default start equal, so a new tick counts as default.
			this.defaultStyle = m_sStyle = defaultStyle;
		}

		public boolean isDefaultStyle()
		{
			return m_sStyle == defaultStyle;
		}

		public short getStyle()
		{
			return m_sStyle;
		}

		public short getLabelPosition()
		{
			return labelPosition;
		}

		public void setLabelPosition(short position)
		{
			labelPosition = position;
		}
	}
}
