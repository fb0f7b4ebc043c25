package chart.api;

import client.ViewBase;

import device.DeviceAdapter;

/**
 * The view of a chart on a device: it paints the model and keeps the selected chart element.
 */
public class ChartView extends ViewBase
{
	private final ChartModel model;
	private final DeviceAdapter adapter;
	private ViewSource viewSource;

	public ChartView(ChartModel model, DeviceAdapter adapter)
	{
		this.model = model;
		this.adapter = adapter;
	}

	public void setViewSource(ViewSource viewSource)
	{
		this.viewSource = viewSource;
	}

	/** Paints the chart in the part x, y, w, h of the view. */
	@Override
	public void paint(app.gfx.DeviceContext dc, int x, int y, int w, int h)
	{
		throw new UnsupportedOperationException("#19");
	}

	/** The selected chart element and its kind. */
	public ValidationPrompt getSelectionInfo()
	{
		throw new UnsupportedOperationException("#19");
	}
}
