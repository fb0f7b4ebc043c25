package shared;

import com.mirafen.ChartModelWrapper;

import java.util.EventObject;

/** The selection or the view of a chart has changed. */
public class ChartViewEvent extends EventObject
{
	/**
	 * A null chart makes the EventObject constructor throw IllegalArgumentException.
	 */
	public ChartViewEvent(ChartModelWrapper chart)
	{
		super(chart);
	}
}
