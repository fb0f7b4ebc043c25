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
	/**
	 * The selection lives as long as the view, and getSelectionInfo always returns this same
	 * object.
	 */
	private final ValidationPrompt selection = new ValidationPrompt();
	private final ChartPainter painter;

	public ChartView(ChartModel model, DeviceAdapter adapter)
	{
		this.model = model;
		this.adapter = adapter;
		painter = new ChartPainter(model, this);
	}

	public void setViewSource(ViewSource viewSource)
	{
		this.viewSource = viewSource;
	}

	/** Paints the chart, with the values its cells hold now, filling the part x, y, w, h of the view. */
	@Override
	public void paint(app.gfx.DeviceContext dc, int x, int y, int w, int h)
	{
		model.getLock();
		try
		{
			dc.translate(x, y);
			// Invalidated on every paint, so each paint measures the values the cells hold now.
			painter.invalidateAll();
			painter.setSize(w, h);
			painter.draw(dc);
			// The translation is undone before the lock is released.
			dc.translate(-x, -y);
		}
		finally
		{
			model.releaseLock();
		}
		// Called after the lock is released.
		super.paint(dc, x, y, w, h);
	}

	/** The selected chart element and its kind. */
	public ValidationPrompt getSelectionInfo()
	{
		return selection;
	}
}
