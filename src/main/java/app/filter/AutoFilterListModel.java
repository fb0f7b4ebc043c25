package app.filter;

import core.CloneContext;
import R.CopyUtil;
import core.CellCopyable;
import core.JustifiedRun;
import core.CellState;
import core.TextRun;

import R.ItemHandler;
import R.AnchoredObject;
import R.ComboBox;

/**
 * Part of {@link AutoFilterCriteria} responsible for the model of the auto filter
 * item list/item handler.
 */
public class AutoFilterListModel extends ItemHandler {

    /** "(All)". */
    private TextRun allItem;
    /** "(Top 10...)". */
    private TextRun top10Item;
    /** "(Custom...)". */
    private TextRun customItem;
    /** "(Blanks)". */
    private TextRun blanksItem;
    /** "(NonBlanks)". */
    private TextRun nonBlanksItem;

    /** Single filter. */
    private AutoFilterCriteria criteria;

    /** Reused text of a value item. */
    private final JustifiedRun formattedText = new JustifiedRun();

    /** Column of the anchor. */
    private int anchorCol;

    /**
     * Creates the list model of a dropdown list.
     * 
     * @param model
     *            of the view.
     */
    public AutoFilterListModel(ComboBox.Model model) {
        // criteria stays null until setModel is called. getItem and getItemCount need it set.
        super(model, (short) 3);
        criteria = null;
    }

    /**
     * Constructor of a clone.
     * 
     * @param source
     *            to copy.
     * @param context
     *            of the copying.
     */
    protected AutoFilterListModel(AutoFilterListModel source, CloneContext context) {
        super(source, context);
    }

    @Override
    protected void initModel(ComboBox.Model model) {
        super.initModel(model);

        if (model != null) {
            // The anchor column and the item texts are set up only when a model is present. A
            // clone takes them from its source instead.
            anchorCol = ((AnchoredObject) getControlModel().getFormControl().getClientAnchorReadOnly()).getCol1();

            allItem = new TextRun("(All)");
            top10Item = new TextRun("(Top 10...)");
            customItem = new TextRun("(Custom...)");
            blanksItem = new TextRun("(Blanks)");
            nonBlanksItem = new TextRun("(NonBlanks)");
        }
    }

    @Override
    public CellCopyable copy(CloneContext context) {
        return new AutoFilterListModel(this, context);
    }

    @Override
    public void copyFrom(CellState cellState, CloneContext context) {
        AutoFilterListModel src = (AutoFilterListModel) cellState;

        anchorCol = src.anchorCol;

        // The text runs are shared with the source, not duplicated.
        allItem = src.allItem;
        top10Item = src.top10Item;
        customItem = src.customItem;
        blanksItem = src.blanksItem;
        nonBlanksItem = src.nonBlanksItem;

        super.copyFrom(cellState, context);

        // Maps the source's criteria to its copy within the same clone context, after the base
        // state has been copied.
        criteria = (AutoFilterCriteria) CopyUtil.getDstCopy(src.criteria, context);
    }

    /**
     * Gets the item offset.
     * 
     * @return Returns the anchorCol.
     */
    protected int getItemOffset() {
        return anchorCol;
    }

    /**
     * Sets the item offset.
     * 
     * @param col
     *            number in the extract.
     */
    protected void setItemOffset(int col) {
        this.anchorCol = col;
    }

    /**
     * Gets an item of the dropdown list.
     * 
     * @param item
     *            number.
     * @param reversed
     *            if true, line breaks are removed from the text.
     * @return local string.
     */
    @Override
    protected TextRun getItem(int item, boolean reversed) {
        // Items 0 and 1 are "(All)". With n unique values, items 2..n+1 are the values at index
        // item-2, item n+2 is "(Blanks)" and any later item is "(NonBlanks)". Example: 3 values
        // give values at 2..4, blanks at 5 and nonblanks at 6.
        switch (item) {
            case 0:
            case 1:
                return allItem;
            default:
                int num = 1 + criteria.getNumUniqueValues();
                if (item <= num) {

                    // The same run is refilled for every value item, so a caller that keeps the
                    // text must copy it before asking again.
                    criteria.getValue(item - 1 - 1).getFormattedText(formattedText, getControlModel().getGroup());
                    if (reversed) {
                        formattedText.removeCRLFs();
                    }

                    return formattedText;
                } else if (item == num + 1) {
                    return blanksItem;
                } else {
                    return nonBlanksItem;
                }
        }
    }

    @Override
    protected int getMaxVisibleItems() {
        return 20;
    }

    @Override
    protected int getMinListWidth() {
        return 87;
    }

    /**
     * Gets the number of items in the list of dropdown.
     * 
     * @return items in the dropdown.
     */
    @Override
    protected int getItemCount() {
        // One more than the number of unique values, plus two when blanks and nonblanks are
        // listed.
        int num = 1 + criteria.getNumUniqueValues();
        if (criteria.isIncludeBlanks()) {
            // blanks and nonblanks
            num += 2;
        }
        return num;
    }

    /**
     * Gets the currently selected item number, at least 1.
     * 
     * @return the selected item number.
     */
    @Override
    protected int getSelectedItem() {
        int value = getControlModel().superGetSelection();

        // A selection of 0 or below counts as item 1, "(All)".
        if (value <= 0) {
            value = 1;
        }
        return value;
    }

    /**
     * Gets the listModel an index of value selection in the dropdown box.
     * 
     * @return the index of a selected item in the dropdown list.
     */
    protected int getSelectionIndex() {
        int value = getSelectedItem();

        switch (value) {
            case 0:
            case 1:
                return -1; // select all
            default:
                // Index into the criteria's values, so blanks and nonblanks map past the last
                // value.
                return value - 2;
        }
    }

    /**
     * Selects item in the dropdown list.
     * 
     * @param index
     *            (see {@link #getSelectionIndex()}) to select in the filter.
     */
    protected void selectItem(int index) {
        // if index == -1 --> select all; item index + 2 is the inverse of getSelectionIndex
        if (index == -1) {
            setSelection(1, false);
        }

        setSelection(index + 2, false);
    }

    /**
     * If all is selected in the dropdown list.
     * 
     * @return true if all selected otherwise false.
     */
    protected boolean isShowAllSelected() {
        // True also when nothing is selected, since getSelectedItem() maps 0 and below to 1.
        return getSelectedItem() == 1;
    }

    /**
     * Sets the model as an {@link AutoFilterCriteria} for the port.
     * 
     * @param model
     *            to set.
     */
    protected void setModel(AutoFilterCriteria model) {
        this.criteria = model;
    }

}
