package chart.api;

import device.DeviceAdapter;

/**
 * The view of a chart on a device: it paints the model and keeps the selected chart element.
 */
public class ChartView
{
	private final ChartModel model;
	private final DeviceAdapter adapter;
	private ViewSource viewSource;
	private ChartController controller;

	public ChartView(ChartModel model, DeviceAdapter adapter)
	{
		this.model = model;
		this.adapter = adapter;
	}

	public void setViewSource(ViewSource viewSource)
	{
		this.viewSource = viewSource;
	}

	public void setController(ChartController controller)
	{
		this.controller = controller;
	}

	/** The selected chart element and its kind. */
	public ValidationPrompt getSelectionInfo()
	{
		throw new UnsupportedOperationException("#19");
	}
}
