package R;

import app.gfx.Palette;

import chart.api.ChartDataSource;
import chart.api.ChartFacade;
import chart.api.ChartModel;
import chart.api.ModelSourceFactory;
import chart.api.PlotApi;

import core.CloneContext;
import core.Copyable;

import drawing.escher.ClientAnchor;
import drawing.escher.ShapeContainer;
import drawing.escher.ShapeImpl;

/**
 * A chart drawn on a sheet or filling a chart sheet: a drawing shape that holds a chart model. The
 * model plots the series of a data source that reads them from the cells of the book.
 */
public class ChartImpl extends ShapeImpl
{
	/** The chart style number, 0 for none. */
	public int m_nStyle;

	/** The chart of a chart sheet is sized with the window. */
	public boolean m_bSizeWith = true;

	/**
	 * Each chart has a source of its own; a copy gets a new one.
	 */
	private final WorkbookDataSource source;
	private final ChartModel chart = new ChartModel();
	private final ChartFacade facade;

	/** A new chart over the cells of anchor, with no series until it is given its data. */
	public ChartImpl(ShapeContainer drawing, ClientAnchor anchor)
	{
		super(drawing, anchor, (short) 201);
		source = new WorkbookDataSource(getSheet().getGroup());
		facade = initChart();
	}

	protected ChartImpl(ChartImpl shape, CloneContext copyInfo)
	{
		super(shape, copyInfo);
		// The copy formats with the same context as shape, then takes its series through
		// copyChart.
		source = new WorkbookDataSource(shape.source.getFormatContext());
		facade = initChart();
		copyChart(shape);
	}

	private ChartFacade initChart()
	{
		// The model gets its data from this factory, which always gives this chart's source.
		chart.setModelSource(new ModelSourceFactory(chart, source.getFormatContext())
		{
			@Override
			public ChartDataSource createSource()
			{
				return source;
			}
		});
		chart.init(true);
		// The anchor is read again each time the model asks for its place.
		chart.m_placement = this::getTwipsCoordinates;
		return new ChartFacade(chart, null);
	}

	/** Adds a new chart over the cells of anchor to the drawing, as the drawing adds its shapes. */
	public static ChartImpl add(ShapeContainer drawing, ClientAnchor anchor) throws core.NotAllowedException
	{
		// Throws before anything is made when the drawing takes no new shapes.
		drawing.getClient().checkAllowNewShapes();
		ChartImpl chart = new ChartImpl(drawing, anchor);
		chart.initProperties();
		// Properties are set before the shape joins the drawing; the layout is marked stale after,
		// so it takes the new shape in.
		drawing.addShape(chart);
		drawing.invalidateObjLayout();
		return chart;
	}

	@Override
	protected Copyable copy(CloneContext copyInfo)
	{
		return new ChartImpl(this, copyInfo);
	}

	/** The sheet the chart is drawn on. */
	public Worksheet getSheet()
	{
		return Worksheet.fromDrawingClient(m_dg.getClient());
	}

	/** Plots the cells row1, col1 to row2, col2 of the chart's sheet, as a new chart over them. */
	public void setDataRange(int row1, int col1, int row2, int col2)
	{
		// The lock keeps the model from being used while its source changes and it is built again;
		// it is released even when setRange throws.
		chart.getLock();
		try
		{
			source.setRange(getSheet(), row1, col1, row2, col2);
			chart.init(true);
		}
		finally
		{
			chart.releaseLock();
		}
	}

	/** Plots count series, each given its cells by set, as a chart of the type: how the readers make a chart of a file. */
	void plotSeries(int count, short type, java.util.function.ObjIntConsumer<WorkbookDataSource.SeriesSource> set)
	{
		chart.getLock();
		try
		{
			// set is given each new series with its index, from 0 up.
			for (int i = 0; i < count; i++)
				set.accept(source.addSeries(), i);
			chart.init(true);
			// The type is set after init, so it applies to the series just added.
			chart.setChartType(type, true, false);
		}
		finally
		{
			chart.releaseLock();
		}
	}

	/** Makes this chart plot the series of src the way src plots them: type, legend, title, 3D, stacking and style. */
	void copyChart(ChartImpl src)
	{
		source.copy(src.source);
		// The legend is shown or hidden as in src.
		chart.init(src.chart.getLegend().isVisible());
		PlotApi from = src.chart.getPlot(), to = chart.getPlot();
		chart.setChartType(src.chart.getChartType(), true, false);
		chart.getLegend().setPlacement(src.chart.getLegend().getPlacement());
		chart.getTitle().m_bVisible = src.chart.getTitle().isVisible();
		to.set3Dimensional(from.is3Dimensional(), false);
		to.setStacked(from.isStacked());
		to.setPercent(from.isPercent());
		to.setVaryColors(from.isVaryColors());
		m_nStyle = src.m_nStyle;
		m_bSizeWith = src.m_bSizeWith;
	}

	public ChartModel getChart()
	{
		return chart;
	}

	/** Whether the chart of a chart sheet is sized with the window. */
	public boolean isSizeWith()
	{
		return m_bSizeWith;
	}

	/** The place and size of the chart, in twips from the top left of its sheet, from its anchor. */
	public app.gfx.Bounds getTwipsCoordinates()
	{
		AnchorArea anchor = (AnchorArea) getClientAnchorReadOnly();
		Worksheet sheet = getSheet();
		// Each edge is its cell's position plus the offset within it; width and height are
		// differences, so left 1000 and right 4000 give width 3000.
		int left = (int) sheet.m_colInfo.getLPosTwips(anchor.getCol1(), anchor.m_nC1), top = (int) sheet.m_rowInfo.getLPosTwips(anchor.getRow1(), anchor.m_nR1);
		return new app.gfx.Bounds(left, top, (int) sheet.m_colInfo.getLPosTwips(anchor.getCol2(), anchor.m_nC2) - left,
				(int) sheet.m_rowInfo.getLPosTwips(anchor.getRow2(), anchor.m_nR2) - top);
	}

	/** The facade over the chart model. */
	public ChartFacade getChartModel()
	{
		return facade;
	}

	public ChartDataSource getDataSource()
	{
		return source;
	}

	/** The chart style number, 0 for none. */
	public int getStyle()
	{
		return m_nStyle;
	}

	/** The colours of the workbook, which colour indexes are looked up in. */
	public Palette getPalette()
	{
		return m_dg.m_dgg.m_client.getPalette();
	}

	public static class API
	{
		private final ChartImpl chart;

		public API(ChartImpl chart)
		{
			this.chart = chart;
		}

		/** The chart shape behind this interface. */
		public ChartImpl getFcChartImpl()
		{
			return chart;
		}

		/** Makes this chart a copy of the chart of source. */
		public void copy(API source)
		{
			// Only the lock of the chart being changed is taken, not that of source.
			chart.chart.getLock();
			try
			{
				chart.copyChart(source.chart);
			}
			finally
			{
				chart.chart.releaseLock();
			}
		}
	}
}
