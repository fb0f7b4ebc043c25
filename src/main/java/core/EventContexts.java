package core;

import app.event.ActionTypes;
import app.sheet.ViewEvent;

/**
 * Where on a view an action happened, as the events tell it.
 */
public class EventContexts
{
	/** On the cells of the sheet. */
	public static final ActionTypes.EContext eContextCells = new ActionTypes.EContext();
	/** On the drop-down button of an autofilter, for its custom criteria. */
	public static final ActionTypes.EContext eContextAutoFilterCustom = ViewEvent.eContextAutoFilterCustom;
}
