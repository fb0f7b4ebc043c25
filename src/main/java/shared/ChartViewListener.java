/*
 * Listens for ChartViewEvent, with separate callbacks for a selection change and a view change.
 */
package shared;

import java.util.EventListener;

public interface ChartViewListener extends EventListener
{
	void selectionChanged(ChartViewEvent event);

	void viewChanged(ChartViewEvent event);
}
