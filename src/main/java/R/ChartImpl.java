package R;

import app.gfx.Palette;

import chart.api.ChartDataSource;
import chart.api.ChartFacade;
import chart.api.ChartModel;

import core.CloneContext;

import drawing.escher.ShapeImpl;

/**
 * A chart drawn on a sheet or filling a chart sheet: a drawing shape that holds a chart model.
 */
public class ChartImpl extends ShapeImpl
{
	protected ChartImpl(ChartImpl shape, CloneContext copyInfo)
	{
		super(shape, copyInfo);
	}

	public ChartModel getChart()
	{
		throw new UnsupportedOperationException("#19");
	}

	/** The facade over the chart model. */
	/** Whether the chart of a chart sheet is sized with the window. */
	public boolean isSizeWith()
	{
		throw new UnsupportedOperationException("#19");
	}

	/** The place and size of the chart, in twips. */
	public app.gfx.Bounds getTwipsCoordinates()
	{
		throw new UnsupportedOperationException("#19");
	}

	public ChartFacade getChartModel()
	{
		throw new UnsupportedOperationException("#19");
	}

	public ChartDataSource getDataSource()
	{
		throw new UnsupportedOperationException("#19");
	}

	/** The chart style number, 0 for none. */
	public int getStyle()
	{
		throw new UnsupportedOperationException("#19");
	}

	/** The colours of the workbook, which colour indexes are looked up in. */
	public Palette getPalette()
	{
		return m_dg.m_dgg.m_client.getPalette();
	}

	public static class API
	{
		/** The chart shape behind this interface. */
		public ChartImpl getFcChartImpl()
		{
			throw new UnsupportedOperationException("#19");
		}

		/** Makes this chart a copy of the chart of source. */
		public void copy(API source)
		{
			throw new UnsupportedOperationException("#19");
		}
	}
}
