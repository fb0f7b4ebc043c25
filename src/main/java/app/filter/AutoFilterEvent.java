package app.filter;

import app.event.ActionTypes;

import app.gfx.Rect;

import app.sheet.ViewEvent;

/**
 * If a button was hit.
 */
public class AutoFilterEvent extends ViewEvent {

    /** The filter of the event. */
    private com.mirafen.AutoFilter filter;

    /**
     * Create an action event.
     * 
     * @param source object.
     * @param action type of.
     * @param context of the event.
     * @param x of the event position.
     * @param y of the event position.
     * @param bounds of the updated region.
     */
    public AutoFilterEvent(Object source, ActionTypes.EAction action, ActionTypes.EContext context, int x, int y, Rect bounds) {
        super(source, action, context, x, y, bounds);
    }

    /**
     * Returns the filter of the event.
     * 
     * @return filter.
     */
    public com.mirafen.AutoFilter getFilter() {
        return this.filter;
    }

    /**
     * Sets the AutoFilter of the event.
     * 
     * @param filter object to hold.
     */
    protected void setFilter(com.mirafen.AutoFilter filter) {
        // Filled by AutoFilterComboBox before the event is fired. Until then getFilter() returns
        // null.
        this.filter = filter;
    }

}
