package chart.api;

import app.gfx.DeviceContext;

/**
 * Draws a chart model, as its view shows it, on a device context of a given size.
 */
public class ChartPainter
{
	public ChartPainter(ChartModel model, ChartView view)
	{
		throw new UnsupportedOperationException("#19");
	}

	public void invalidateAll()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setSize(int width, int height)
	{
		throw new UnsupportedOperationException("#19");
	}

	public void draw(DeviceContext dc)
	{
		throw new UnsupportedOperationException("#19");
	}
}
