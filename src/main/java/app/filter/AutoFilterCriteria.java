/*
 * Holds one column's auto-filter state: up to two comparison criteria, a top-N setting, a
 * multi-item selection or a color condition, plus the list of distinct values shown in the
 * column's dropdown. loadValues collects that list lazily from the cells below the column header.
 * It sorts the values and merges entries whose formatted text is the same. filter turns a top-N
 * setting into a numeric threshold on the first criterion, then asks the owning DataFilter to
 * reformat and refresh the range. readRecord and writeRecord move the criteria to and from a
 * binary record, API exposes the operations through AutoFilter, and Anchor ties the filter to a
 * sheet cell so that column moves reach the list model.
 */
package app.filter;

import core.ArrayUtil;
import core.CellArrayBase;
import core.CellCopyable;
import core.CellState;
import core.CloneContext;
import base.CompareContext;
import R.CopyUtil;
import base.CopyableObject;
import base.EnumType;
import core.JustifiedRun;
import core.LocaleSettings;
import core.NumericValue;
import base.SortedList;
import core.TextRun;

import util.IntList;

import app.gfx.Palette;

import model.BooleanUtil;
import R.Cell;
import R.CellRange;
import drawing.escher.ClientAnchor;
import R.AnchoredObject;
import R.ComboBox;
import R.ComboBox.Model;
import R.DragTool;
import R.MergedRange;
import R.RangeAnchor;
import model.RecordReader;
import model.RecordWriter;
import R.Row;
import R.CellFormat;
import R.ViewContext;
import R.Workbook;
import R.Worksheet;

import com.mirafen.AutoFilter;
import com.mirafen.CellException;

import java.math.BigDecimal;
import java.util.Arrays;

public class AutoFilterCriteria extends CopyableObject implements DragTool {
    /**
     * Indexed by a criterion's operator code; updateText puts the symbol in front of the value
     * text, so operator 3 with value 5 gives "<=5" and operator 0 adds nothing.
     */
    private static final String[] operatorSymbols = {null, "<", "=", "<=", ">", "<>", ">="};
    private static final short[][] operatorCodes = {{60, 61}, {62, 61}, {60, 62}, {60}, {61}, {62}};
    private static final short[] operatorOrder = {3, 6, 5, 1, 2, 4};

    /**
     * Working range shared by resolveRange callers and filter; attachDropdown first sets it to the
     * dropdown's cell, and later calls overwrite it with the single filtered column.
     */
    private final transient CellRange listRange = new CellRange();
    /**
     * Empty value that sort adds and looks up in place of a missing key cell, so empty rows still
     * get a position.
     */
    final transient NumericValue scratchValue = new NumericValue();
    /**
     * Shared formatting buffer for formatNumber and API.getUniqueValue; both turn it into a String
     * before returning, so its contents never outlive one call.
     */
    final transient JustifiedRun textBuffer = new JustifiedRun();
    /**
     * Built on first use by compareContext(); code that reads the field directly must call that
     * method first.
     */
    private transient CompareContext compareContext;
    /**
     * One count per uniqueValues entry after grouping: how many collected cells shared that
     * entry's formatted text; filter weights top-N totals with it.
     */
    private int[] groupCounts;
    /**
     * True only while loadValues runs; it stops the nested getNumUniqueValues calls inside
     * loadValues from starting a second load.
     */
    private boolean loaded;
    /**
     * Set by markDirty and cleared at the end of loadValues; loadValues does nothing while it is
     * false.
     */
    private boolean stale = true;
    /**
     * Set by Anchor.onDetached; removeDropdown then leaves the anchor alone instead of deleting it
     * from the sheet.
     */
    private transient boolean detached;

    private final Anchor anchor;
    private final SortedList uniqueValues;
    private final Criterion firstCriteria;
    private final Criterion secondCriteria;

    /**
     * Set by collectValue when a blank cell is seen; it adds one trailing "(Blanks)" entry to the
     * value list.
     */
    private boolean includeBlanks;
    private boolean showAllFlag;
    /**
     * Formatted text of the column's header cell, refreshed by every load.
     */
    private final TextRun currentText;
    private boolean topTen;
    private boolean topItems;
    private boolean percentMode;
    /**
     * Defaults to 10; writeRecord stores it in the nine bits 7 to 15 of the flags, so larger
     * counts lose their high bits.
     */
    private int topCount;
    /**
     * True combines the two criteria with AND; in the record, flag bit 1 set means OR.
     */
    private boolean andFlag;
    private final transient DataFilter dataFilter;
    private ComboBox dropdown;
    private AutoFilterListModel filterHandler;
    private transient API api;

    private boolean multiSel = false;
    private boolean selectionSet = false;
    /**
     * Indices into the value list passed to setSelItems; selectedTexts keeps their formatted
     * texts, which is what the extract uses.
     */
    private int[] selectedItems;
    private String[] selectedTexts;
    /**
     * Distinct RGB values found in the column, sorted ascending, with 0 and colors whose low 24
     * bits are zero left out.
     */
    private int[] fillColors;
    private int[] fontColors;
    /**
     * Color for the color conditions; filterType is 0 after showAll, 1 for criteria or top-N, 2
     * for an item selection, 4 for font color and 8 for fill color.
     */
    private int filterColor = 0;
    private int filterType = 0;
    /**
     * Last average computed by isFilterNumber.
     */
    private double averageValue = 0;

    /**
     * Builds fresh members only; copyFrom fills them afterwards. dataFilter must be mapped before
     * the Anchor is built, because getSheet reads it.
     */
    protected AutoFilterCriteria(AutoFilterCriteria src, CloneContext cc) {
        super(src, cc);
        uniqueValues = new SortedList(NumericValue.class);
        firstCriteria = new Criterion();
        secondCriteria = new Criterion();
        currentText = new TextRun();
        filterHandler = new AutoFilterListModel(null);
        dataFilter = (DataFilter)CopyUtil.getDstCopy(src.dataFilter, cc);
        anchor = new Anchor(getSheet());
    }

    /**
     * dataFilter is assigned before the Anchor is built because getSheet reads it;
     * resetState(true) starts in show-all mode with a top count of 10.
     */
    AutoFilterCriteria(DataFilter dataFilter) {
        uniqueValues = new SortedList(NumericValue.class);
        firstCriteria = new Criterion();
        secondCriteria = new Criterion();
        currentText = new TextRun();
        filterHandler = new AutoFilterListModel(null);
        this.dataFilter = dataFilter;
        anchor = new Anchor(getSheet());
        resetState(true);
    }

    @Override
    protected CellCopyable copy(CloneContext cc) {
        return new AutoFilterCriteria(this, cc);
    }

    @Override
    protected void copyFrom(CellState cs, CloneContext cc) {
        AutoFilterCriteria src = (AutoFilterCriteria)cs;
        detached = src.detached;
        anchor.copy(src.anchor, cc);
        uniqueValues.copy(src.uniqueValues, cc);
        firstCriteria.copy(src.firstCriteria, cc);
        secondCriteria.copy(src.secondCriteria, cc);
        includeBlanks = src.includeBlanks;
        showAllFlag = src.showAllFlag;
        currentText.copy(src.currentText);
        topTen = src.topTen;
        topItems = src.topItems;
        percentMode = src.percentMode;
        topCount = src.topCount;
        andFlag = src.andFlag;
        super.copyFrom(cs, cc);
        dropdown = (ComboBox)CopyUtil.getDstCopy(src.dropdown, cc);
        filterHandler = (AutoFilterListModel)CopyUtil.getDstCopy(src.filterHandler, cc);
    }

    /**
     * One instance per object, built for the workbook's locale group, and reused for every value
     * comparison.
     */
    private final CompareContext compareContext() {
        if (compareContext == null) {
            compareContext = new CompareContext(getGroup());
        }
        return compareContext;
    }

    private final Worksheet getSheet() {
        return dataFilter.getSheet();
    }

    private final Workbook getWorkbook() {
        return getSheet().getBook();
    }

    public LocaleSettings getGroup() {
        return getWorkbook().getGroup();
    }

    /**
     * Column of the list model relative to the database range start; an item offset of 5 with a
     * range starting at column 3 gives 2.
     */
    protected int getColumnOffset() {
        return getFilterHandler().getItemOffset() - dataFilter.getDatabaseRange().getCol1();
    }

    /**
     * Starts from the database range, lets the data filter adjust it, then narrows it to the one
     * column at the list model's item offset. Row 1 stays the header row, which is why callers
     * read data from row1 + 1 onward.
     */
    protected void resolveRange(CellRange range) {
        range.copy(dataFilter.getDatabaseRange());
        dataFilter.updateExtractRange(range);
        range.setCol1(getFilterHandler().getItemOffset());
        range.setCol2(getFilterHandler().getItemOffset());
    }

    protected String getHeaderText() {
        return currentText.toString();
    }

    protected boolean isIncludeBlanks() {
        return includeBlanks;
    }

    protected boolean isFilterAllowed() {
        return getSheet().isAllowed(4096);
    }

    protected boolean isAnd() {
        return andFlag;
    }

    public boolean isTopTenFilter() {
        return topTen;
    }

    protected boolean isTopItems() {
        return topItems;
    }

    protected boolean isPercentMode() {
        return percentMode;
    }

    private void ensureLoaded() {
        loadValues(false);
    }

    /**
     * Restores the list selection after a reload. A null fs with item above -1 means the selection
     * was past the value entries; loadValues has already subtracted the old count, so the new
     * count is added back. Otherwise the saved value is found again. gimItem in loadValues makes
     * sure fs is never null in that branch.
     */
    private void fixSelectedItem(int item, NumericValue fs, TextRun tr) {
        if (item > -1 && fs == null) {
            getFilterHandler().selectItem(getNumUniqueValues() + item);
        } else {
            int index = uniqueValues.findItem(fs);
            int i = index;
            // findItem may return any of several values that compare equal, so neighbours are
            // searched for the one whose formatted text matches.
            if (i >= 0 && tr.compare(getGroup(), getUniqueText(i), true) != 0) { // we need to find correct one
                boolean found = false;
                // Calling compareContext() in the loop header builds the field before the
                // condition reads compareContext directly.
                for (i = index + 1, compareContext(); i < getNumUniqueValues() && fs.compare(getValue(i), compareContext) == 0; i++) {
                    if (tr.compare(getGroup(), getUniqueText(i), true) == 0) {
                        found = true;
                        break;
                    }
                }
                // The backward scan starts below the found index and runs only if the forward scan
                // failed; -1 then clears the selection.
                for (i = found ? i : index - 1; !found && i >= 0 && fs.compare(getValue(i), compareContext) == 0; i--) {
                    if (tr.compare(getGroup(), getUniqueText(i), true) == 0) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    i = -1;
                }
            }
            getFilterHandler().selectItem(i);
        }
    }

    protected int getAnchorRow() {
        return anchor.getCol1();
    }

    protected ComboBox getDropdownShape() {
        return dropdown;
    }

    protected Model getDropdownModel() {
        return (Model)dropdown.getModel();
    }

    protected AutoFilterListModel getFilterHandler() {
        return filterHandler;
    }

    protected void setFilterHandler(AutoFilterListModel filterHandler) {
        this.filterHandler = filterHandler;
    }

    protected Criterion getFirstCriteria() {
        return firstCriteria;
    }

    protected Criterion getSecondCriteria() {
        return secondCriteria;
    }

    /**
     * Puts the top-N settings back to top 10 items by count and clears both criteria; filterType
     * is left for the caller to set.
     */
    private void resetState(boolean showAll) {
        topTen = false;
        topItems = true;
        percentMode = false;
        topCount = 10;
        andFlag = false;
        showAllFlag = showAll;
        firstCriteria.clear();
        secondCriteria.clear();
    }

    protected void markDirty() {
        stale = true;
    }

    /**
     * The record holds a two-byte flag word, two operand blocks, and then the texts of any string
     * criteria in that order. The top-N fields are replaced only when bit 16 is set, so they keep
     * their old values otherwise. For example, flags 1328 = 16 | 32 | (10 << 7) mean top-N, top
     * items, not percent and count 10, with bit 1 clear meaning AND.
     */
    protected void readRecord(RecordReader reader) throws Exception {
        short grbit = reader.getShort();
        int str1Len = readOperand(reader, firstCriteria);
        int str2Len = readOperand(reader, secondCriteria);
        if (str1Len > 0) {
            firstCriteria.value.setValue((new TextRun(reader.readString(str1Len))));
        }
        if (str2Len > 0) {
            secondCriteria.value.setValue(new TextRun(reader.readString(str2Len)));
        }
        firstCriteria.updateText();
        secondCriteria.updateText();

        topTen = (grbit & 16) != 0;
        if (topTen) {
            topItems = (grbit & 32) != 0;
            percentMode = (grbit & 64) != 0;
            topCount = (grbit & 0xFF80) >> 7;
        }
        andFlag = (grbit & 1) == 0;
    }

    /**
     * Each operand is a type byte, an operator byte and eight data bytes; every listed case
     * consumes exactly eight. The string text of type 6 is not here: only its length is returned,
     * and readRecord reads the text later.
     */
    private int readOperand(RecordReader reader, Criterion criterion) throws Exception {
        int strLen = 0;
        criterion.type = reader.get();
        criterion.operator = reader.get();

        switch (criterion.type) {
            case 0:
            case 10:
            case 12:
            case 14:
                // No criterion
                // Distinct values
                // Non-blank values
                // Non-empty values
                reader.skip(8);
                break;
            case 2:
                // Accept the compressed value
                criterion.value.setValue(reader.getRK());
                reader.skip(4);
                criterion.type = 4;
                break;
            case 4:
                // Double value
                criterion.value.setValue(reader.getDouble());
                break;
            case 6:
                // String criterion
                // 4 bytes reserved
                reader.skip(4);
                // String length
                strLen = reader.get();
                // 3 bytes reserved
                reader.skip(3);
                break;
            case 8:
                // Boolean criterion
                int flag = reader.get();
                if (flag == 0) {
                    criterion.value.setValue(reader.get() == 1);
                } else {
                    criterion.value.setExcelError(reader.get());
                }
                reader.skip(6);
                break;
        }
        return strLen;
    }

    private void setIncludeBlanks(boolean b) {
        includeBlanks = b;
    }

    /**
     * Makes this object the list model's data source and takes the show-all state from the list
     * model. listRange and the anchor are set to the dropdown's top-left cell and the anchor is
     * registered in the sheet. The values are marked stale so the next query reloads them.
     */
    protected void attachDropdown(ComboBox cb) {
        dropdown = cb;
        getFilterHandler().setModel(this);
        showAllFlag = getFilterHandler().isShowAllSelected();
        ClientAnchor anchor = dropdown.getClientAnchorReadOnly();
        listRange.set(anchor.getRow1(), anchor.getCol1(), anchor.getRow1(), anchor.getCol1());
        this.anchor.init(listRange);
        this.anchor.insertAnchor(getSheet(), false);
        markDirty();
    }

    /**
     * Builds a dropdown covering the single cell (row, col) to (row + 1, col + 1) that does not
     * move with cells, and wires the list model and the combo model to each other. attachDropdown
     * overwrites showAllFlag from the list model, so the value saved first is put back, and the
     * special color then marks a filtered column.
     */
    protected void createDropdown(int row, int col) {
        boolean showAll = showAllFlag;
        AnchoredObject clientAnchor = new AnchoredObject();
        clientAnchor.setRow1(row);
        clientAnchor.setCol1(col);
        clientAnchor.setRow2(row + 1);
        clientAnchor.setCol2(col + 1);
        clientAnchor.m_bDontMove = true;
        ComboBox comboBox = new ComboBox(getSheet(), clientAnchor);
        comboBox.setUsedByFilter(true);
        Model model = (Model)comboBox.getModel();
        model.setType(2);
        model.setHandler(filterHandler);
        model.setUse3dShading(true);
        filterHandler.setModel(model);
        getSheet().getDrawingImpl().addShape(comboBox);
        comboBox.m_cd.setAlwaysLocked(true);
        attachDropdown(comboBox);
        showAllFlag = showAll;
        setSpecialColor(!showAllFlag);
    }

    /**
     * Does nothing without a dropdown. The anchor is deleted only if the sheet has not already
     * detached it; makeEmpty is passed on unchanged.
     */
    protected void removeDropdown(boolean makeEmpty) throws CellException {
        if (dropdown != null) {
            getSheet().getDrawingImpl().deleteShape(dropdown);
            dropdown = null;
            if (!detached) {
                anchor.deleteAnchor(getSheet(), makeEmpty);
            }
        }
    }

    /**
     * Writes nothing when neither criterion is set. Otherwise it writes the column, a flag word
     * that mirrors readRecord, and two ten-byte operands, followed by any strings. A count of 600
     * keeps only nine bits: (600 << 7) & 0xFF80 stores 88.
     */
    protected void writeRecord(RecordWriter writer, int col) throws Exception {
        if (firstCriteria.type == 0 && secondCriteria.type == 0) {
            return;
        }
        writer.start(158);
        writer.putShort((short)col);
        int grbit = 0;
        if (!andFlag) {
            grbit = grbit | 1;
        }
        if (topTen) {
            grbit = grbit | 16;
            if (topItems) {
                grbit = grbit | 32;
            }
            if (percentMode) {
                grbit = grbit | 64;
            }
            grbit = grbit | ((topCount << 7) & 0xFF80);
        } else {
            // Bits 4 and 8 mark the first or second criterion as using operator 2 (=); readRecord
            // does not read them back.
            if (firstCriteria.type != 0) {
                if (firstCriteria.operator == 2) {
                    grbit = grbit | 4;
                }
            }
            if (secondCriteria.type != 0) {
                if (secondCriteria.operator == 2) {
                    grbit = grbit | 8;
                }
            }
        }
        writer.putShort((short)grbit);
        int str1Len = writeOperand(writer, firstCriteria);
        int str2Len = writeOperand(writer, secondCriteria);
        // The string bodies follow both operand blocks in the same order as readRecord reads them.
        // writeOperand prepared each string only to measure it, so each is prepared again before
        // writing.
        if (str1Len > 0) {
            writer.clearPrepareString();
            writer.prepareString(firstCriteria.value.m_text);
            writer.writeString();
        }
        if (str2Len > 0) {
            writer.clearPrepareString();
            writer.prepareString(secondCriteria.value.m_text);
            writer.writeString();
        }
        writer.write();
    }

    /**
     * Writes exactly ten bytes for each listed type. Types 10, 12 and 14 empty the criterion's
     * value and then fall through into the string case, so they keep their own type code but are
     * written with length 0.
     */
    private int writeOperand(RecordWriter writer, Criterion criterion) throws Exception {
        int strLen = 0;

        switch (criterion.type) {
            case 0:
                // No criterion
                writer.putZeros(10);
                break;

            case 4:
                // Double value
                writer.put((byte)criterion.type);
                writer.put((byte)criterion.operator);
                writer.putDouble(criterion.value.m_nNumber);
                break;

            case 10:
            case 12:
            case 14:
                // Distinct, non-blank and non-empty values are written as an empty string criterion
                criterion.value.setEmpty();

            // Reached directly for type 6 and by fall-through from 10, 12 and 14.
            case 6:
                // String criterion
                writer.put((byte)criterion.type);
                writer.put((byte)criterion.operator);
                // 4 bytes reserved
                writer.putZeros(4);
                // String length
                if (criterion.value.isEmpty()) {
                    strLen = 0;
                } else {
                    writer.clearPrepareString();
                    strLen = writer.prepareString(criterion.value.m_text);
                }
                writer.put((byte)strLen);
                // 3 bytes reserved
                writer.putZeros(3);
                break;

            case 8:
                // Boolean criterion
                writer.put((byte)criterion.type);
                writer.put((byte)criterion.operator);

                // The same flag-then-byte layout that readOperand reads: the flag is 1 for an
                // error, followed by the error code; otherwise 0, followed by 1 or 0 for the
                // boolean.
                boolean isError = criterion.value.isError();
                // error/boolean
                writer.put((byte)BooleanUtil.b2i(isError));
                if (isError) {
                    writer.put((byte)criterion.value.getExcelError());
                } else {
                    writer.put((byte)BooleanUtil.b2i(criterion.value.getLogical()));
                }
                // 6 bytes reserved
                writer.putZeros(6);
                break;
        }
        return strLen;
    }

    /**
     * Runs over the already sorted values and keeps only the first of each run with equal
     * formatted text, deleting the rest and recording the run length. Texts [1, 1, 2] leave two
     * entries with counts [2, 1]. After a deletion, i is moved back so it points just past the
     * kept entry. With zero or one value it returns the single count [size].
     */
    private int[] buildGroupCounts() {
        IntList array = new IntList();
        array.realloc(uniqueValues.getSize());
        if (uniqueValues.getSize() > 1) {
            for (int i = 0; i < uniqueValues.getSize();) {
                int index = i;
                TextRun tr = getUniqueText(i++);

                for (; i < uniqueValues.getSize() && tr.compare(getGroup(), getUniqueText(i), true) == 0; i++) {
                }
                int count = i - index;
                if (count > 1) {
                    uniqueValues.delete(index + 1, count - 1);
                    i -= count - 1;
                }
                array.add(count);
            }
            array.shrink();
        } else {
            array.add(uniqueValues.getSize());
        }
        return array.getArray();
    }

    /**
     * Used by filter while topTen is true, so updateText adds the operator prefix even though the
     * type is set only afterwards.
     */
    private void setFirstValue(short op, NumericValue fs) {
        firstCriteria.operator = op;
        firstCriteria.value.copy(fs);
        firstCriteria.updateText();
        firstCriteria.type = 4;
    }

    private void applyFilter() throws CellException {
        filter(false);
    }

    protected void setSpecialColor(boolean state) {
        getDropdownModel().setUseSpecialColor(state);
    }

    protected int getTopCount() {
        return topCount;
    }

    public boolean isShowAll() {
        return showAllFlag;
    }

    protected void setFirstCriteria(short op1, String s1) throws CellException {
        setCriteria(op1, s1, false, (short)0, null);
    }

    /**
     * Clears all other settings, then parses each value. Operator 2 always keeps the text. Other
     * operators try a locale number parse first and keep the text if that fails, so operator 4
     * with "10" becomes number 10 and text ">10". An op2 of 0 leaves the second criterion cleared
     * and resets to AND. The filter is applied at the end.
     */
    protected void setCriteria(short op1, String s1, boolean and, short op2, String s2) throws CellException {
        resetState(false);
        filterType = 1;
        firstCriteria.operator = op1;
        if (s1 == null || s1.length() == 0) {
            firstCriteria.value.setEmpty();
        } else {
            if (op1 == 2) {
                firstCriteria.value.setText(s1);
            } else {
                if (!firstCriteria.value.stringToNumber(getGroup(), s1, null)) {
                    firstCriteria.value.setText(s1);
                }
            }
        }
        firstCriteria.updateType();
        firstCriteria.updateText();
        if (op2 == 0) { // not specified
            andFlag = true;         // reset to default
        } else {
            secondCriteria.operator = op2;
            if (s2 == null || s2.equals("")) {
                secondCriteria.value.setEmpty();
            } else {
                if (op2 == 2) {
                    secondCriteria.value.setText(s2);
                } else {
                    if (!secondCriteria.value.stringToNumber(getGroup(), s2, null)) {
                        secondCriteria.value.setText(s2);
                    }
                }
            }
            secondCriteria.updateType();
            secondCriteria.updateText();
            andFlag = and;
        }
        applyFilter();
    }

    /**
     * The first criterion is left empty here; filter computes it from the loaded values as a
     * threshold.
     */
    protected void setTopTen2(boolean top, int count, boolean percent) throws CellException {
        topTen = true;
        firstCriteria.clear();
        secondCriteria.clear();
        topItems = top;
        topCount = count;
        percentMode = percent;
        showAllFlag = false;
        andFlag = true;
        filterType = 1;
        applyFilter();
    }

    /**
     * Created once and then reused, so callers always get the same wrapper.
     */
    public AutoFilter getAPI() {
        if (api == null) {
            api = new API();
        }
        return api;
    }

    /**
     * Loads criteria the way setCriteria does, but keeps topCount, topItems, percentMode and
     * filterType, and does not apply the filter. op2 of 0 forces the second type to 0, whatever
     * its value parsed to.
     */
    private void setCriteriaValues(int op1, int op2, String s1, String s2, boolean and) {
        firstCriteria.operator = op1;
        if (s1 == null || s1.length() == 0) {
            firstCriteria.value.setEmpty();
        } else {
            if (op1 == 2) {
                firstCriteria.value.setText(s1);
            } else {
                if (!firstCriteria.value.stringToNumber(getGroup(), s1, null)) {
                    firstCriteria.value.setText(s1);
                }
            }
        }
        firstCriteria.updateType();
        secondCriteria.operator = op2;
        if (s2 == null || s2.length() == 0) {
            secondCriteria.value.setEmpty();
        } else {
            if (op2 == 2) {
                secondCriteria.value.setText(s2);
            } else {
                if (!secondCriteria.value.stringToNumber(getGroup(), s2, null)) {
                    secondCriteria.value.setText(s2);
                }
            }
        }
        if (op2 == 0) {
            secondCriteria.type = 0;
        } else {
            secondCriteria.updateType();
        }
        firstCriteria.updateText();
        secondCriteria.updateText();
        andFlag = and;
        topTen = false;
        showAllFlag = false;
    }

    /**
     * Both values become "=" criteria joined by OR; the second is used only when value2 is not
     * null.
     */
    public void initializeFilterCriteriaValues(String value1, String value2) throws CellException {
        setCriteriaValues(2,
                          value2 != null ? 2 : 0,
                          value1, value2, false);
    }

    public void initializeCustomFilter(int op1, int op2, String value1, String value2, boolean and) throws CellException {
        setCriteriaValues(op1, op2, value1, value2, and);
    }

    /**
     * Stores the saved threshold directly: top uses ">=", bottom uses "<=". Double.parseDouble
     * throws NumberFormatException for non-numeric text and NullPointerException for null, leaving
     * earlier fields already changed.
     */
    public void initializeTop10Filter(String value, boolean top, boolean isPercent,
                                      int top10Count) {
        showAllFlag = false;
        topTen = true;
        if (top) {
            firstCriteria.operator = 6;
        } else {
            firstCriteria.operator = 3;
        }
        firstCriteria.value.setValue(Double.parseDouble(value));
        firstCriteria.type = 4;
        topItems = top;
        percentMode = isPercent;
        topCount = top10Count;
        firstCriteria.updateText();
        secondCriteria.updateText();
    }

    /**
     * Integral numbers lose the ".0": 5.0 gives "5" and 2.5 gives "2.5". Values outside int range
     * do not survive the cast check and use Double.toString, so 3e10 gives "3.0E10". Error values
     * give null.
     */
    private String valueToString(NumericValue fs) {
        if (fs == null || fs.isEmpty()) {
            return null;
        } else if (fs.isText()) {
            TextRun tr = new TextRun();
            fs.getText(tr, getGroup());
            return tr.toString();
        } else if (fs.isNumber()) {
            double d = fs.getNumber();
            int i = (int)d;
            if (i == d) {
                return String.valueOf(i);
            }
            return String.valueOf(d);
        } else if (fs.isLogical()) {
            return String.valueOf(fs.getLogical());
        }
        return null;
    }

    public String getFirstFilterValue() {
        return valueToString(firstCriteria.value);
    }

    public String getSecondFilterValue() {
        return valueToString(secondCriteria.value);
    }

    public int getFirstOperation() {
        return firstCriteria.operator;
    }

    public int getSecondOperation() {
        return secondCriteria.operator;
    }

    public boolean isAndOperation() {
        return isAnd();
    }

    public boolean isTop() {
        return isTopItems();
    }

    public boolean isPercent() {
        return isPercentMode();
    }

    public int getTopValue() {
        return getTopCount();
    }

    /**
     * True only when neither criterion has a type; after filter has run for top-N, the computed
     * threshold makes it false.
     */
    public boolean isNullValue() {
        if (firstCriteria.type == 0 && secondCriteria.type == 0) {
            return true;
        }
        return false;
    }

    /**
     * For top-N, num is the target count of numeric cells, weighted by groupCounts. Percent mode
     * uses integer division, so 10% of 25 cells gives 2. Top mode walks down from the largest
     * number until the running sum reaches num and uses ">=" on that value. With counts 5x1, 7x2,
     * 9x1 and num 2: 9 gives sum 1, then 7 gives sum 3, so the threshold is ">=7". Bottom mode
     * mirrors this with "<=". A num of 0 stops at the first value walked.
     */
    protected void filter(boolean force) throws CellException {
        loadValues(force);
        if (topTen) {
            int firstNumber = -1;
            int lastNumber = -1;

            int count = 0;
            for (int i = 0; i < uniqueValues.getSize(); i++) {
                if (getValue(i).isNumber()) {
                    if (firstNumber < 0) {
                        firstNumber = i;
                    }
                    count += groupCounts[i];
                    lastNumber = i;
                }
            }

            if (count > 0) {
                int num = topCount;
                if (percentMode) {
                    num = (num * count) / 100;
                }

                int sum = 0;
                if (topItems) {
                    for (int i = lastNumber; i >= firstNumber; i--) {
                        sum += groupCounts[i];
                        if (sum >= num) {
                            setFirstValue((short)6, getValue(i));
                            break;
                        }
                    }
                    // Reached only when num exceeds every numeric cell; the threshold then takes
                    // the smallest number, which keeps all of them.
                    if (sum > 0 && sum < num) {
                        setFirstValue((short)6, getValue(firstNumber));
                    }
                } else {
                    for (int i = firstNumber; i <= lastNumber; i++) {
                        sum += groupCounts[i];
                        if (sum >= num) {
                            setFirstValue((short)3, getValue(i));
                            break;
                        }
                    }
                    if (sum > 0 && sum < num) {
                        setFirstValue((short)3, getValue(lastNumber));
                    }
                }
            }
        }
        // The display refresh runs in every mode, not only for top-N; setSpecialColor marks the
        // dropdown whenever the column is not showing everything.
        dataFilter.updateExtractRange(listRange);
        dataFilter.formatRange(listRange);
        dataFilter.refreshFilters();
        setSpecialColor(!showAllFlag);
        dataFilter.clearFilterState();
    }

    /**
     * Runs the database extract on this column with the two prefixed criteria texts, such as
     * ">=7", and the AND flag; setExtraConditionIfPossible adds any selection or color condition
     * first.
     */
    protected void applyToExtract() throws CellException {
        resolveRange(listRange);
        DatabaseFilter database = dataFilter.getExtractFilter(true, false);
        database.setDatabase(getSheet(), listRange.toString());
        FilterInfo fi = database.getFilterInfo(firstCriteria.resultText, secondCriteria.resultText, getFilterHandler().getItemOffset(), andFlag);
        setExtraConditionIfPossible(fi);
        database.extract(fi);
    }

    protected void showAll() throws CellException {
        filterType = 0;
        resetState(true);
        applyFilter();
    }

    private TextRun getUniqueText(int index) {
        return formatText(getValue(index));
    }

    /**
     * A null value gives an empty run, which is how missing cells are compared as "".
     */
    private TextRun formatText(NumericValue fs) {
        TextRun str = new JustifiedRun();
        if (fs != null) {
            fs.getFormattedText(str, getGroup());
        }
        return str;
    }

    /**
     * Marks the values dirty on every call, so each call outside a load scans the column again;
     * inside loadValues the loaded guard returns at once and the old list is counted. At most 1000
     * values are counted, plus one for blanks: 1500 values and a blank give 1001.
     */
    public int getNumUniqueValues() {
        markDirty();
        ensureLoaded();
        // list limited
        int count = uniqueValues.getSize() <= 1000 ? uniqueValues.getSize() : 1000;

        if (includeBlanks) {
            count++;
        }
        return count;
    }

    /**
     * With blanks present, an index at or past the stored size returns a new "(Blanks)" text value
     * each time.
     */
    public NumericValue getValue(int index) {
        if (includeBlanks && index >= uniqueValues.getSize()) {
            NumericValue fs = new NumericValue();
            fs.setText("(Blanks)"); // NOT LOCALIZED
            return fs;
        } else {
            return (NumericValue)uniqueValues.getObject(index);
        }
    }

    public void setMultiSels(boolean multi) {
        multiSel = multi;
    }

    public int[] getSelItems() {
        return computeSelectedItems();
    }

    public String[] getSelTexts() {
        return selectedTexts;
    }

    /**
     * Returns, in ascending order, the list indices whose formatted text appears in at least one
     * visible data row. The "(Blanks)" entry is matched as "", which is what formatText gives for
     * a missing cell. Rows start at 1 to skip the header.
     */
    private int[] computeSelectedItems() {
        AutoFilterListModel filter = getFilterHandler();

        resolveRange(listRange);
        int length = listRange.getNrRows() - 1;
        int uniqueCount = getNumUniqueValues();
        String[] uniqueText = new String[uniqueCount];
        boolean[] inList = new boolean[uniqueCount];
        for (int i = 0; i < uniqueCount; i++) {
            String s = getUniqueText(i).toString();
            if (s.equalsIgnoreCase("(Blanks)")) {
                s = "";
            }
            uniqueText[i] = s;
        }
        Worksheet sheet = getSheet();
        for (int i = 1; i <= length; i++) {
            int ii = listRange.getRow1() + i;
            if (!sheet.isRowHidden(ii)) {
                TextRun tr = formatText(sheet.getCell(ii, filter.getItemOffset()));
                for (int j = 0; j < uniqueCount; j++) {
                    if (uniqueText[j].equals(tr.toString())) {
                        inList[j] = true;
                        break;
                    }
                }
            }
        }
        int count = 0;
        for (int i = 0; i < uniqueCount; i++) {
            if (inList[i]) {
                count++;
            }
        }
        int[] selItems = new int[count];
        int k = 0;
        for (int i = 0; i < uniqueCount; i++) {
            if (inList[i]) {
                selItems[k++] = i;
            }
        }
        return selItems;
    }

    public double getFilterAverageValue() {
        if (isFilterNumber()) {
           return averageValue;
       } else {
           return 0;
       }
    }

    /**
     * Scans the data rows below the header and skips missing cells. A text cell keeps the column
     * numeric only when it reads "N/A" or "-", ignoring case. The average divides by every data
     * row, empty ones included, so 4 and 6 with one empty row give 10 / 3. With no data rows the
     * division is 0 / 0, which gives NaN.
     */
    public boolean isFilterNumber() {
        boolean isNumType = true;
        AutoFilterListModel filter = getFilterHandler();

        resolveRange(listRange);
        int length = listRange.getNrRows() - 1;
        double sum = 0;
        Worksheet sheet = getSheet();
        for (int i = 1; i <= length; i++) {
            NumericValue fs = sheet.getCell(listRange.getRow1() + i, filter.getItemOffset());
           if (fs != null ) {
               if (!fs.isText() || fs.m_text.equalsIgnoreCase("N/A")|| fs.m_text.equalsIgnoreCase("-")) {
                  sum += fs.getNumber();
               } else {
                  isNumType = false;
               }
           }
        }
        if (isNumType) {
            averageValue = sum / length;
        }
        return isNumType;
    }

   /**
    * The color getters return 0 for an index past the end, and counts of 0 before the first load.
    */
   public int getNumUniqueFillColor() {
      return fillColors != null ? fillColors.length : 0;
   }

   public int getUniqueFillColor(int uniqueFillColor) {
      return (fillColors != null && fillColors.length > uniqueFillColor) ?
         fillColors[uniqueFillColor] : 0;
   }

   public int getNumUniqueFontColor() {
      return fontColors != null ? fontColors.length : 0;
   }

   public int getUniqueFontColor(int uniqueFontColor) {
      return (fontColors != null && fontColors.length > uniqueFontColor) ?
         fontColors[uniqueFontColor] : 0;
   }

    /**
     * Null or empty input clears the texts and turns multi-select off, but leaves filterType as it
     * was. Other input loads the values, stores the formatted text of each chosen index and sets
     * filterType 2. Both cases refilter.
     */
    public void setSelItems(int[] list) throws CellException {
        selectedItems = list;
        multiSel = false;
        selectedTexts = null;
        if (selectedItems != null && selectedItems.length > 0) {
            ensureLoaded();
            int length = selectedItems.length;
            selectedTexts = new String[length];
            for (int i = 0; i < length; i++) {
                selectedTexts[i] = getUniqueText(selectedItems[i]).toString();
            }
            multiSel = true;
            selectionSet = false;
            filterType = 2;
        }
        filter(false);
    }

    /**
     * The selection type defaults to 0. The color types pass a single value holding filterColor.
     * Type 2 passes one "=" criterion per selected text; with no texts it falls back to type 0.
     */
    public void setExtraConditionIfPossible(FilterInfo fi) {
        int colorValue = filterColor;
        fi.setSelType(0);

        if (filterType == 2 || filterType == 4
                || filterType == 8) {
            showAllFlag = false;
        }

        if (filterType == 4 || filterType == 8) {
            fi.setSelType(filterType);
            NumericValue[] values = new NumericValue[1];
            NumericValue newValue = new NumericValue();
            newValue.setValue(colorValue);
            values[0] = newValue;
            fi.setSelConditionValues(values);
        }

        if (filterType == 2) {
            if (selectedTexts == null || selectedTexts.length == 0) {
                multiSel = false;
                fi.setSelType(0);
                return;
            }
            fi.setSelType(2);

            int length = selectedTexts.length;
            // Everything counts as shown only when every distinct value is selected and the column
            // has no blanks.
            showAllFlag = (length == uniqueValues.getSize()) && !includeBlanks;

            // build an array of values ored by EQ condition
            NumericValue[] values = new NumericValue[length];

            for (int i = 0; i < length; i++) {
                Criterion criterion = new Criterion();
                String str = selectedTexts[i];
                if (str.equalsIgnoreCase("(Blanks)")) {
                    str = "";
                }
                // we make string criterion, whose * ? ~ stand for themselves
                criterion.value.setText(str.replace("~", "~~").replace("*", "~*").replace("?", "~?"));
                criterion.operator = 2;
                criterion.updateType();
                criterion.updateText();
                values[i] = criterion.resultText;
            }
            fi.setSelConditionValues(values);
        }
    }

    /**
     * Each load does the same steps in order: it notes the current selection, clears the list,
     * collects the values, dedupes the colors, sorts, groups, and then restores the selection.
     * While loaded is true, nested getNumUniqueValues calls see the previous list, so the saved
     * selection refers to it. force is not read here.
     */
    private void loadValues(boolean force) {

        if (!stale || loaded) {
            return;
        }

        AutoFilterListModel filter = getFilterHandler();

        loaded = true;

        resolveRange(listRange);

        int item = filter.getSelectionIndex();
        NumericValue uselection = null;

        if (item > -1 && item < getNumUniqueValues()) {
            uselection = getValue(item);
        } else if (item >= getNumUniqueValues()) {
            item -= getNumUniqueValues();
        }

        boolean gimItem = false;
        uniqueValues.clear();
        setIncludeBlanks(false);
        uniqueValues.setSorted(false);

        int length = listRange.getNrRows() - 1;
        // Both arrays get one slot per data row; rows without a format leave 0, which
        // distinctColors drops.
        fillColors = new int[length];
        fontColors = new int[length];
        int colorIndex = 0;
        currentText.init(formatText(getSheet().getCell(listRange.getRow1(), filter.getItemOffset())));

        // When the row filter is uninitialized, every data row is read; otherwise only the rows it
        // yields. The selection is restored only in that second case.
        UniqueRowFilter rowFilter = dataFilter.buildExtractFilter(getColumnOffset());
        if (rowFilter.isUninitialized()) {
            for (int i = 1; i <= length; i++) {
                collectValue(getSheet().getCell(listRange.getRow1() + i, filter.getItemOffset()), colorIndex++);
            }
        } else {
            gimItem = uselection != null || item > -1;
            while (rowFilter.hasNext()) {
                collectValue(getSheet().getCell(rowFilter.next(), filter.getItemOffset()), colorIndex++);
            }
        }

        Arrays.sort(fillColors);
        Arrays.sort(fontColors);

        fillColors = distinctColors(fillColors);
        fontColors = distinctColors(fontColors);

        uniqueValues.setSorted(true, false, compareContext());
        groupCounts = buildGroupCounts();

        if (gimItem) {
            fixSelectedItem(item, uselection, formatText(uselection));
        }

        stale = false;
        loaded = false;
    }

    /**
     * A null cell, an empty value, or a type-2 value with null or empty text counts as blank and
     * only sets includeBlanks. Colors are collected for blank rows too.
     */
    private void collectValue(NumericValue fs, int colorIndex) {

        if (fs == null || fs.isEmpty()|| (fs.m_eType == 2 && (fs.m_text == null  || fs.m_text.length() == 0))) {
            setIncludeBlanks(true);
        } else {
            uniqueValues.addItem(fs);
        }
        collectColors(fs, colorIndex);
    }

   /**
    * Only Cell values that have a format contribute colors. The fill color counts as 0 when there
    * is no fill pattern, and both colors go through the workbook palette before they are stored.
    */
   private void collectColors(NumericValue fs, int colorIndex) {

       Worksheet sheet = getSheet();
       Palette palette = getWorkbook().getPalette();

        if (fs != null && fs instanceof Cell) {
            CellFormat rowStore = ((Cell)fs).getFormat();
            if (rowStore != null) {

                int fillRAgb = rowStore.m_nFillPattern == 0 ? 0 : rowStore.m_nFGColor.getRGB();
                int fontRGB = rowStore.getFont().getColor().getRGB();

                int rgbFill = palette.getRGB(fillRAgb);
                int rgbFont = palette.getRGB(fontRGB);

                fillColors[colorIndex] = rgbFill;
                fontColors[colorIndex] = rgbFont;
            }
        }
    }

   /**
    * Expects sorted input so that equal colors are next to each other. It drops 0 and any color
    * whose low 24 bits are zero, such as 0xFF000000: [0, 0, 5, 5, 7] gives [5, 7].
    */
   private int[] distinctColors(int[] colors) {
      int[] result = new int[colors.length];
      int currColor = -1;
      int colorCounter = 0;

      for (int i = 0; i < colors.length; i++) {
         int actColor = colors[i];

         if (currColor != actColor && actColor != 0 && (actColor & 0xFFFFFF) != 0) {
            currColor = actColor;
            result[colorCounter++] = actColor;
         }
      }

      // trim the array
      int[] temp = new int[colorCounter];
      for (int i = 0; i < colorCounter; i++) {
         temp[i] = result[i];
      }

      return temp;
   }

    public void setFilterCriteria(int criteria, int color) throws CellException {
        this.filterType = criteria;
        this.filterColor = color;
        filter(false);
    }

    public int getFilterColor() {
        return filterColor;
    }

    public int getFilterType() {
        return filterType;
    }

    /**
     * The texts are used as given, without checking them against the value list, and the filter is
     * applied at once.
     */
    public void setFilterColumns(String[] cols) throws CellException {
        filterType = 2;
        selectedTexts = cols;
        filter(false);
    }

    /**
     * Gives an "=" criterion the same text the column shows for that number, by using the first
     * list entry with an exactly equal value. Without a match it falls back to Double.toString, so
     * 2 gives "2.0".
     */
    protected String formatNumber(double v) {
        int size = uniqueValues.getSize();

        for (int i = 0; i < size; i++) {
            NumericValue fs = (NumericValue)uniqueValues.getObject(i);
            if (fs.isNumber()) {
                double d = fs.m_nNumber;
                if (d == v) {
                    fs.getFormattedText(textBuffer, getGroup());
                    return textBuffer.toString();
                }
            }
        }

        return Double.toString(v);
    }

    /**
     * Refilters first, then reorders the visible data rows by the key column; hidden rows keep
     * their place and contents. Each visible row is ranked by its key's position among the
     * distinct sorted keys, or by size minus position for descending order. The ranks are then
     * numbered 0..n-1 in row order, which keeps ties in their original order.
     */
    private void sort(boolean isASC) throws CellException {
        this.filter(true);

        AutoFilterListModel filter = getFilterHandler();
        resolveRange(this.listRange);
        CellRange dataFilterRange = dataFilter.getCurrentRangeDirect();

        SortedList ltUniqueVals = new SortedList(NumericValue.class);
        // Duplicates are refused, so equal keys share one position and get the same rank.
        ltUniqueVals.setAllowDuplicates(false);

        int rowN = listRange.getNrRows();
        int colN = dataFilterRange.getNrCols();

        Cell[][] ltSavedCells = new Cell[rowN][];
        for (int i = 0; i < rowN; i++) {
            ltSavedCells[i] = new Cell[colN];
        }

       int[] ltSheetRow2DataRow = new int[rowN];
       int[] ltDataRow2SheetRow = new int[rowN-1];
        Worksheet sheet = getSheet();
       int startRow = dataFilterRange.getRow1();
       int startCol = dataFilterRange.getCol1();

        for (int i = 1; i < rowN; i++) {

            int rowNbr = startRow + i;
            if (sheet.isRowHidden(rowNbr)) {
                ltSheetRow2DataRow[i - 1] = -1;
                continue;
            }

            Cell actCell = sheet.getCell(rowNbr, filter.getItemOffset());
           Cell fs = actCell;
           // An empty cell is in the list as an empty value, which sorts last.
           ltUniqueVals.addItem(actCell != null ? actCell : scratchValue);
            ltSheetRow2DataRow[i - 1] = rowNbr;
           formatText(fs);
        }
        // fill the saved array with the right cells
        for (int i = 1; i < rowN; i++) {

            int rowNbr = startRow + i;
            if (sheet.isRowHidden(rowNbr)) {
                ltDataRow2SheetRow[i - 1] = -1;
                continue;
            }

            Cell actCell = sheet.getCell(rowNbr, filter.getItemOffset());
           Cell fs = actCell;
            // For keys [b, a, b] ascending the list is [a, b] and the ranks are [1, 0, 1];
            // descending uses 2 - pos, which gives [1, 2, 1].
            int rowPos = ltUniqueVals.findItem(actCell != null ? actCell : scratchValue);
            int rowPosR = ltUniqueVals.getSize();
            if (isASC) {
                ltDataRow2SheetRow[i - 1] = rowPos;
            } else {
                ltDataRow2SheetRow[i - 1] = rowPosR - rowPos;
            }
           formatText(fs);
        }

       boolean[] compVector = new boolean[rowN-1];
        int sortedRows = 0;
        // Hands out final positions rank by rank and, within a rank, in row order. Hidden rows
        // hold -1, which never matches, so they keep -1. Ranks [1, 0, 1] become [1, 0, 2].
        for (int irow = 0; irow < rowN; irow++) {
            for (int i = 0; i < ltDataRow2SheetRow.length; i++) {
                if ( ltDataRow2SheetRow[i] == irow && compVector[i] == false) {
                    ltDataRow2SheetRow[i] = sortedRows++;
                    compVector[i] = true;
                }
            }
        }

        // Copies every cell of each visible row into the saved slot for its new position, across
        // the full width of the filter range.
        for (int i = 0; i < ltDataRow2SheetRow.length; i++) {
            int oldPos = ltDataRow2SheetRow[i]; // new position

            if (oldPos != -1) {             // it is an existing row
                int rowNbr = startRow + i + 1;
                // put the cells to the saved cells in the right order
                for (int j = 0; j < colN; j++) {
                    Cell actCell = sheet.getCell(rowNbr, startCol + j);
                    ltSavedCells[oldPos][j] = actCell;
                }
            }
        }

        // The visible rows take the saved rows in order: the k-th visible row the k-th saved one,
        // each cell in its own column and with its new place.
        for (int i = 1, k = 0; i < rowN; i++) {
            int irow = startRow + i;
            if (!sheet.isRowHidden(irow)) {

                // initRow creates the row if needed, and growCells makes room up to the last
                // filtered column before cells are placed. Each moved cell is given its new row
                // and column.
                Row prow = sheet.initRow(irow);
                prow.growCells(startCol + colN - 1);

                for (int j = 0; j < colN; j++) {
                    prow.setCell(startCol + j, ltSavedCells[k][j]);
                    if (ltSavedCells[k][j] != null)
                        ltSavedCells[k][j].setRC(irow, startCol + j);
                }
                k++;
            }
        }
    }

    /**
     * A single criterion: operator indexes operatorSymbols, type is the record code, value is the
     * operand, and resultText is the operator symbol plus the value text used by the extract.
     */
    class Criterion extends ArrayUtil {
        int operator;
        int type;
        NumericValue value = new NumericValue();
        NumericValue resultText = new NumericValue();

        @Override
        public void clear() {
            operator = 0;
            type = 0;
            value.clear();
            resultText.clear();
        }

        @Override
        public boolean isEmpty() {
            return value.isEmpty();
        }

        @Override
        public CellCopyable newInstance(CloneContext cc) {
            // The new criterion is bound to the copy of the outer object in the same clone
            // context, not to this one.
            return ((AutoFilterCriteria)AutoFilterCriteria.this.getDstCopy(cc)).new Criterion();
        }

        @Override
        public void copy(CellState cs, CloneContext cc) {
            Criterion src = (Criterion)cs;
            operator = src.operator;
            type = src.type;
            value.copy(src.value);
            resultText.copy(src.resultText);
        }

        /**
         * An empty value maps by operator: 2 gives 12, 5 gives 14, anything else gives 10. A
         * non-empty value maps by its value type: 1 gives the double code 4, 3 and 4 give the
         * boolean or error code 8, and any other gives the string code 6.
         */
        protected void updateType() {
            if (value.isEmpty()) {
                if (operator == 2) {
                    type = 12; // non-blank values
                } else if (operator == 5) {
                    type = 14; // non empty values
                } else {
                    type = 10; // distinct values
                }
            } else {
                switch (value.getType()) {
                    case 1:
                        type = 4;
                        break;
                    case 3:
                    case 4:
                        type = 8;
                        break;
                    default:
                        type = 6;
                        break;
                }
            }
        }

        /**
         * The symbol is added only when the operator is non-zero and either a type is set or top-N
         * is on; operator 6 with value 7 gives ">=7".
         */
        protected void updateText() {
            TextRun tr = new TextRun();
            value.getText(tr, AutoFilterCriteria.this.getGroup());
            if ((type != 0 || topTen) && operator != 0) {
                tr.insert(operatorSymbols[operator], 0);
            }
            resultText.setValue(tr);
        }
    }

    /**
     * Typed list of filters; setItems keeps a typed view of the same array that the base class
     * receives.
     */
    public static class Array extends CellArrayBase {
        private AutoFilterCriteria[] items;

        @Override
        protected void setItems(Object[] list) {
            super.setItems(list);
            items = (AutoFilterCriteria[])list;
        }

        protected AutoFilterCriteria getItem(int i) {
            return items[i];
        }

        public Array() {
            super(AutoFilterCriteria.class);
        }
    }

    public static final class EOperator extends EnumType {
        public static final EOperator eAnd = new EOperator();
        public static final EOperator eOr = new EOperator();
        public static final EOperator eBottom10Percent = new EOperator();
        public static final EOperator eTop10Percent = new EOperator();
        public static final EOperator eTop10Items = new EOperator();
        public static final EOperator eBottom10Items = new EOperator();
    }

    /**
     * Adapter that passes each AutoFilter call on to the outer object.
     */
    protected class API extends ArrayUtil implements AutoFilter {
        private final short[] scratchOperator = new short[1];
        private final String[] scratchText = new String[1];

        public final void releaseLock() {
            AutoFilterCriteria.this.getSheet().releaseLock();
        }

        protected AutoFilterCriteria getOuter() {
            return AutoFilterCriteria.this;
        }

        /**
         * Returns the prefixed text, such as ">=7", or null when the criterion has no text.
         */
        public String getCriteria1() {
            if (!AutoFilterCriteria.this.getFirstCriteria().resultText.isEmpty()) {
                return AutoFilterCriteria.this.getFirstCriteria().resultText.m_text.toString();
            }
            return null;
        }

        public String getCriteria2() {
            if (!AutoFilterCriteria.this.getSecondCriteria().resultText.isEmpty()) {
                return AutoFilterCriteria.this.getSecondCriteria().resultText.m_text.toString();
            }
            return null;
        }

        public String getName() {
            return getOuter().getHeaderText();
        }

        public int getNumUniqueValues() {
            return getOuter().getNumUniqueValues();
        }

        /**
         * Uses the shared buffer; indices past the stored values return "(Blanks)" when the column
         * has blanks.
         */
        public String getUniqueValue(int index) {
            AutoFilterCriteria.this.getValue(index).getFormattedText(AutoFilterCriteria.this.textBuffer, AutoFilterCriteria.this.getGroup());
            return AutoFilterCriteria.this.textBuffer.toString();
        }

       public int getNumUniqueFillColor() {
          return getOuter().getNumUniqueFillColor();
       }

       public int getUniqueFillColor(int uniqueFillColor) {
          return getOuter().getUniqueFillColor(uniqueFillColor);
       }

       public int getNumUniqueFontColor() {
          return getOuter().getNumUniqueFontColor();
       }

       public int getUniqueFontColor(int uniqueFontColor) {
          return getOuter().getUniqueFontColor(uniqueFontColor);
       }

        /**
         * Clearing the selection refilters once, and showAll then resets the criteria and
         * refilters again.
         */
        public void showAll() throws CellException {
            getOuter().setSelItems(null);
            getOuter().showAll();
        }

        public void setShowItems(int[] items) throws CellException {
            getOuter().setSelItems(items);
        }

        public int[] getShowItems() {
            return getOuter().getSelItems();
        }

        /**
         * The enum ordinals are used directly as operator codes, so AutoFilter.Operator must list
         * its operators in the same order as operatorSymbols; ordinal 0 means no second criterion.
         */
        public void setFilter(AutoFilter.Operator operator0, double value0,
                              AutoFilter.Operator operator1, double value1,
                              boolean And) throws CellException {
            int op0 = operator0.ordinal();
            int op1 = operator1.ordinal();
            String strValue0 = formatCriterion(op0, value0);
            String strValue1 = formatCriterion(op1, value1);
            getOuter().setCriteria((short)op0, strValue0, And, (short)op1, strValue1);
        }

        public void setFilter(AutoFilter.Operator operator0, String value0,
                              AutoFilter.Operator operator1, String value1,
                              boolean And) throws CellException {
            int op0 = operator0.ordinal();
            int op1 = operator1.ordinal();
            getOuter().setCriteria((short)op0, value0, And, (short)op1, value1);
        }

        /**
         * An "=" criterion takes the column's displayed text so that it matches formatted cells.
         * Other integral finite values are printed without an exponent, so 1e7 gives "10000000"
         * instead of "1.0E7". Anything else uses Double.toString, such as 2.5 giving "2.5" or NaN
         * giving "NaN".
         */
        private String formatCriterion(int op, double value) {
            if (op == 2) {
                return getOuter().formatNumber(value);
            }
            if (value == Math.floor(value) && !Double.isInfinite(value)) {
                return new BigDecimal(value).toPlainString();
            }
            return Double.toString(value);
        }

        public void setTopTen(boolean top, int count, boolean percent) throws CellException {
            getOuter().setTopTen2(top, count, percent);
        }

        public void setFilter(String value, boolean equal) throws CellException {
            // equal selects equality (2), otherwise "<>" (5). An empty value then becomes type 12 or
            // 14 in updateType.
            int op = equal ? 2 : 5;
            getOuter().setCriteria((short)op, value, false, (short)0, "");
        }

       /**
        * Fill color uses filter type 8 and font color uses type 4; setExtraConditionIfPossible
        * passes either one as a single color value.
        */
       public void setFilterFillColor(int colorValue) throws CellException {
          getOuter().setFilterCriteria(8, colorValue);
       }

       public void setFilterFontColor(int colorValue) throws CellException {
          getOuter().setFilterCriteria(4, colorValue);
       }

       public int getFilterColor() {
          return getOuter().getFilterColor();
       }

       public boolean isFilterNumber() {
          return getOuter().isFilterNumber();
       }

      public boolean isFilterHasBlank() {
         return getOuter().isIncludeBlanks();
      }

      public double getFilterAverageValue() {
          return getOuter().getFilterAverageValue();
      }

       public int getFilterType() {
          return getOuter().getFilterType();
       }

      public String getCondition1() {
           return getCriteria1();
       }

        public String getCondition2() {
            return getCriteria2();
        }

        public void sort(boolean isASC) throws CellException {
            AutoFilterCriteria.this.sort(isASC);
        }
    }

    /**
     * Range registered in the sheet at the dropdown's cell; the sheet moves it or drops it with
     * the cells, and it reports back through the callbacks below.
     */
    public class Anchor extends MergedRange {

        Anchor(Worksheet sheet) {
            super(sheet, 0, 0, 0, 0, eAutoFilter, 126);
        }

        /**
         * An undo copy keeps this same anchor. Any other copy returns the anchor of the filter at
         * the same index in the destination sheet's data filter, so that filter must already exist
         * there.
         */
        @Override
        public RangeAnchor getClonedAnchor(CloneContext cc) {
            if (cc.isUndo()) {
                return this;
            }
            return ((ViewContext)cc).getDstSheet().getDataFilter().getAutoFilter(dataFilter.indexOfFilter(AutoFilterCriteria.this)).anchor;
        }

        // keeps the list model's column in step with the anchor
        @Override
        protected void onRangeMoved() {
            int col1 = getCol1();
            // filterHandler can be replaced through setFilterHandler, so it is checked before use.
            if (filterHandler != null) {
                filterHandler.setItemOffset(col1);
            }
        }

        @Override
        protected void onDetached() {
            AutoFilterCriteria.this.detached = true;
        }

        /**
         * Removes this filter from its data filter whatever the answer is, and any exception from
         * that is swallowed. The answer is true only when the base range dies and bit 4 of the
         * mask is set.
         */
        @Override
        public boolean diesWithCells(short mask) {
            boolean result = super.diesWithCells(mask) && (mask & 4) != 0;
            try {
                dataFilter.removeFilter(AutoFilterCriteria.this);
            } catch (Exception e) {
            }
            return result;
        }
    }
}
