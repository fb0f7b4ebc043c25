/*
 * Turns a choice in an auto filter dropdown into filter criteria, and decides whether the dropdown
 * opens at all. onSelection reads the selected item and either shows all rows or sets the first
 * criterion to an escaped value, to blanks or to non-blanks. onShow first offers a mouse event to
 * the adapter's UI listeners, and only opens the popup when no listener consumed it and the filter
 * allows it. Both paths work through the one filter given to the constructor.
 */
package app.filter;

import core.TextRun;

import R.ViewHost;
import app.sheet.ViewEvent;
import R.ComboBox;

import drawing.escher.Persistence;

import com.mirafen.CellException;

/**
 * Hosts the dropdown of an auto filter.
 * 
 * 
 * @see app.filter.AutoFilterCriteria
 * @see AutoFilterListModel
 */
public class AutoFilterComboBox extends ViewHost {

    /** The filter. */
    private final AutoFilterCriteria filter;

    /**
     * Instantiates a new port for a combobox and real filter.
     * 
     * @param filter
     *            original
     * @param view
     *            filter model
     */
    public AutoFilterComboBox(AutoFilterCriteria filter, ComboBox.View view) {
        super(view);
        this.filter = filter;
    }

    /**
     * Gets original filter.
     * 
     * @return instanced filter
     */
    public AutoFilterCriteria getFilter() {
        return filter;
    }

    private AutoFilterListModel getListModel() {
        return filter.getFilterHandler();
    }

    @Override
    protected boolean isPopupAllowed() {
        return filter.isFilterAllowed();
    }

    @Override
    public void onSelection() {
        super.onSelection();

        ComboBox.View view = getView();

        try {
            // Clears multi-selection first, so the single item chosen here replaces any earlier
            // multi-item choice.
            filter.setMultiSels(false);

            int item = view.getComboBoxModel().getSelection();
            switch (item) {
            // show all
                case 1:
                    filter.showAll();
                    break;

                default: // a value item, blanks or nonblanks
                    // The item count includes the blanks and non-blanks entries when blanks are
                    // included, so these two are subtracted to leave the value items.
                    int num = getListModel().getItemCount();
                    if (filter.isIncludeBlanks()) {
                        num -= 2;
                    }
                    if (item <= num) {
                        TextRun text = getListModel().getItem(filter.getDropdownModel().getSelection(),
                         false);
                        if ((text.findChar(0, '*') > -1)
                            || (text.findChar(0, '?') > -1)) {
                            // Existing tildes are escaped before the '*' and '?' escapes are
                            // added, so the tildes inserted for wildcards are not escaped a second
                            // time.
                            escapeWildcard(text, '~');
                        }
                        escapeWildcard(text, '*');
                        escapeWildcard(text, '?');
                        filter.setFirstCriteria((short) 2, text.toString());
                    } else if (item == (num + 1)) { // blanks
                        filter.setFirstCriteria((short) 2, null);
                    } else { // nonblanks
                        filter.setFirstCriteria((short) 5, null);
                    }
                    break;

            }
        } catch (CellException exc) {
            // Criteria failures are shown in the view rather than thrown to the caller.
            view.showError(exc);
        }

        // Runs even after an error, so filtering never leaves undoable edits behind.
        view.getController().clearUndoableEdits();
    }

    /**
     * Adds escape before wildcard character.
     * 
     * @param text
     *            string
     * @param chr
     *            to use.
     */
    private static void escapeWildcard(TextRun text, char chr) {
        int n = -1;

        // Searching from n + 1 moves past the previous match; for example "a*b" finds '*' at 1 and
        // becomes "a~*b".
        while ((n = text.findChar(n + 1, chr)) > -1) {
            text.insert('~', n);
            // The insertion moved the match to n + 1, so n is advanced to point at it again before
            // the next search.
            n++;
        }
    }

    /**
     * Fires the auto filter event and, unless it is consumed, opens the dropdown popup.
     */
    @Override
    public void onShow(int x, int y) {
        boolean consumed = false;

        Persistence.Adapter handler = button.m_fcv.getAdapter();
        if (handler.wantsUIEvents()) {
            int xx = handler.getMouseX();
            int yy = handler.getMouseY();

            AutoFilterEvent ev = new AutoFilterEvent(button.m_fcv.getController(),
             ViewEvent.eActionLBtnDown, ViewEvent.eContextAutoFilterCustom, xx, yy,
             button.getViewRect());
            // The event carries this filter's column offset and API object, so listeners know
            // which column was clicked.
            ev.m_iIndex = filter.getColumnOffset();
            ev.setFilter(filter.getAPI());
            handler.fireUIEvent(ev);
            consumed = ev.isConsumed();
            if (consumed) {
                button.onCancel(); // at least remove the button status
            }
        }

        if (!consumed) {
            // A popup that is already open is not created again.
            if (popup == null) {
                if (isPopupAllowed()) {
                    button.m_bDown = true;
                    button.invalidate();
                    popup = button.m_fcv.getClientAdapter().createComboBoxPopup(button);
                } else {
                    button.onCancel();
                }
            }
        }
    }
}
