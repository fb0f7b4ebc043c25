/*
 * A listener told separately of selection changes and view changes of a chart.
 */
package chart;

import java.util.EventListener;

public interface ChartListener extends EventListener
{
	void selectionChanged(ChartEvent event);

	void viewChanged(ChartEvent event);
}
