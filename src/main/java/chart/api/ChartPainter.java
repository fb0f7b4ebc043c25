package chart.api;

import app.gfx.DeviceContext;

/**
 * Draws a chart model, as its view shows it, on a device context of a given size: the frame, the
 * title, the legend entries and, in the plot, a line for each line series and bars for the others.
 * Colours are palette indexes: the chart fills (24 on) for bars and boxes, the chart lines (32 on)
 * for lines.
 */
public class ChartPainter
{
	private final ChartModel model;
	private final ChartView view;
	private int width, height;
	/** The lowest and highest value plotted and the most values of a series, worked out at the first draw after invalidateAll. */
	private double min, max;
	/**
	 * Below zero means the values have not been measured since invalidateAll.
	 */
	private int points = -1;

	public ChartPainter(ChartModel model, ChartView view)
	{
		this.model = model;
		this.view = view;
	}

	/** Works the values out again at the next draw. */
	public void invalidateAll()
	{
		points = -1;
	}

	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public void draw(DeviceContext dc)
	{
		PlotApi plot = model.getPlot();
		ChartDataSource source = model.getModelSource();
		// The series are drawn from the source by the plot's indexes, so the plot must not have
		// more series than the source.
		if (points < 0)
			measure(source);
		int pad = dc.getTextHeight() / 2 + 2, line = dc.getTextHeight();
		dc.setFill(1);
		dc.fillRect(0, 0, width, height);
		dc.setPen(4);
		dc.frameRect(0, 0, width, height);
		dc.setTextColor(4);
		int top = pad;
		String title = source.getTitle();
		if (title != null)
		{
			text(dc, title, (width - dc.getTextWidth(title)) / 2, top + dc.getTextAscent());
			top += line + pad;
		}
		int right = width - pad;
		if (model.getLegend().isVisible())
		{
			int legendWidth = 0;
			for (int i = 0; i < plot.getSeriesCount(); i++)
				legendWidth = Math.max(legendWidth, dc.getTextWidth(name(source, i)));
			// Keeps room at the right for the widest name plus a colour box and padding. Names
			// that are too wide can leave no plot at all.
			right -= legendWidth + line + pad;
			for (int i = 0; i < plot.getSeriesCount(); i++)
			{
				int y = top + i * (line + 2);
				dc.setFill(color(plot, i));
				dc.fillRect(right + pad, y + 2, line - 4, line - 4);
				text(dc, name(source, i), right + pad + line, y + dc.getTextAscent());
			}
		}
		int left = pad, bottom = height - pad;
		// There is no room left to plot, so only the frame, the title and the legend are drawn.
		if (right <= left || bottom <= top)
			return;
		dc.setPen(4);
		int zero = y(0, top, bottom);
		dc.line(left, top, left, bottom);
		dc.line(left, zero, right, zero);
		if (points == 0)
			return;
		double step = (double) (right - left) / points;
		// Bars take 80% of a category, split among the series, starting 10% in. Example: step 50
		// and 2 series give bars 20 wide at offsets 5 and 25.
		int barWidth = Math.max(1, (int) (step * 0.8 / plot.getSeriesCount()));
		for (int s = 0; s < plot.getSeriesCount(); s++)
		{
			ChartDataSource.Series series = source.getSeries(s);
			int count = series.getCount();
			if (plot.getSeries(s).getType() == 1)
			{
				int[] xs = new int[count], ys = new int[count];
				for (int i = 0; i < count; i++)
				{
					xs[i] = left + (int) (step * (i + 0.5));
					ys[i] = y(series.getValue(i), top, bottom);
				}
				// Line colours repeat after 8 series.
				dc.setPen(2, 32 + s % 8);
				dc.polyLine(xs, ys, count);
			}
			else
			{
				dc.setFill(color(plot, s));
				for (int i = 0; i < count; i++)
				{
					int x = left + (int) (step * (i + 0.1)) + s * barWidth, y = y(series.getValue(i), top, bottom);
					// Bars grow from the zero line, upward for positive values and downward for
					// negative ones.
					dc.fillRect(x, Math.min(y, zero), barWidth, Math.abs(zero - y));
				}
			}
		}
	}

	private void measure(ChartDataSource source)
	{
		// Both bounds start at 0, so the zero line always lies inside the plot. Example: values 3
		// to 7 give the range 0 to 7.
		min = max = points = 0;
		for (int s = 0; s < source.getSeriesCount(); s++)
		{
			ChartDataSource.Series series = source.getSeries(s);
			points = Math.max(points, series.getCount());
			for (int i = 0; i < series.getCount(); i++)
			{
				min = Math.min(min, series.getValue(i));
				max = Math.max(max, series.getValue(i));
			}
		}
		// Keeps y from dividing by zero. All-zero data is plotted over the range 0 to 1.
		if (max == min)
			max = min + 1;
	}

	/** The height of value in the plot from top to bottom. */
	private int y(double value, int top, int bottom)
	{
		// Example: min 0, max 10, top 0 and bottom 100 put the value 5 at 50.
		return bottom - (int) ((value - min) / (max - min) * (bottom - top));
	}

	/** The fill of a series: a chart fill, or a line colour for a line series. */
	private static int color(PlotApi plot, int series)
	{
		return (plot.getSeries(series).getType() == 1 ? 32 : 24) + series % 8;
	}

	private static String name(ChartDataSource source, int series)
	{
		String name = source.getSeries(series).getName();
		// A series without a name is shown by its position counted from 1.
		return name != null ? name : "Series" + (series + 1);
	}

	private static void text(DeviceContext dc, String text, int x, int y)
	{
		dc.drawText(text.toCharArray(), 0, text.length(), x, y);
	}
}
