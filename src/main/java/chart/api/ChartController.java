package chart.api;

import M.ClientController;

/**
 * Turns the user's input on a chart view into changes of the selection and the model.
 */
public class ChartController extends ClientController
{
	private final ChartView view;
	/**
	 * Null until setControllerSource is called.
	 */
	private ControllerSource controllerSource;

	public ChartController(ChartView view)
	{
		this.view = view;
	}

	public void setControllerSource(ControllerSource controllerSource)
	{
		this.controllerSource = controllerSource;
	}
}
