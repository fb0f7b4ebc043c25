package chart.api;

import chart.CategoryScale;
import chart.ChartElement;
import chart.ChartLine;
import chart.SeriesScale;
import chart.TimeScale;
import drawing.escher.ShapeFormat;

/**
 * One axis of a chart: its scale, gridlines, ticks, title, labels and line.
 */
public class AxisApi
{
	public short getType()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isVertical()
	{
		throw new UnsupportedOperationException("#19");
	}

	public ChartFormat getFormat()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setFormat(ChartFormat format)
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getLengthRatio()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setLengthRatio(int value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isVisible()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setVisible(boolean value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public ChartLine getMajorGrid()
	{
		throw new UnsupportedOperationException("#19");
	}

	public ChartLine getMinorGrid()
	{
		throw new UnsupportedOperationException("#19");
	}

	public Tick getMajorTick()
	{
		throw new UnsupportedOperationException("#19");
	}

	public Tick getMinorTick()
	{
		throw new UnsupportedOperationException("#19");
	}

	public AxisScale getScale()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setScaleType(short scaleType)
	{
		throw new UnsupportedOperationException("#19");
	}

	public DisplayUnitScale getValueScaleImpl()
	{
		throw new UnsupportedOperationException("#19");
	}

	public TimeScale getTimeScaleImpl()
	{
		throw new UnsupportedOperationException("#19");
	}

	public CategoryScale getCategoryScaleImpl()
	{
		throw new UnsupportedOperationException("#19");
	}

	public SeriesScale getSeriesScale()
	{
		throw new UnsupportedOperationException("#19");
	}

	public TitleApi getTitle()
	{
		throw new UnsupportedOperationException("#19");
	}

	public ChartElement getLabels()
	{
		throw new UnsupportedOperationException("#19");
	}

	public ShapeFormat getRWLine()
	{
		throw new UnsupportedOperationException("#19");
	}

	public String getAxisAuto()
	{
		throw new UnsupportedOperationException("#19");
	}

	public String getNoMultiLvlLbl()
	{
		throw new UnsupportedOperationException("#19");
	}

	/** The tick marks of an axis and the position of their labels. */
	public static class Tick
	{
		public boolean isDefaultStyle()
		{
			throw new UnsupportedOperationException("#19");
		}

		public short getStyle()
		{
			throw new UnsupportedOperationException("#19");
		}

		public short getLabelPosition()
		{
			throw new UnsupportedOperationException("#19");
		}

		public void setLabelPosition(short position)
		{
			throw new UnsupportedOperationException("#19");
		}
	}
}
