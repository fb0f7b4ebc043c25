package R;

import com.mirafen.CellException;
import com.mirafen.RangeRef;

import app.gfx.Font;
import app.gfx.FontIndex;
import app.gfx.Palette;
import app.gfx.RTree;
import core.CellArrayBase;
import core.LocaleSettings;
import core.ObjectList;
import core.ReferenceBuffer;
import core.SheetBase;
import core.TextRun;
import core.ValueFormat;
import drawing.escher.ShapeContainer;
import drawing.escher.ShapeImpl;
import model.HyperlinkImpl;
import hyperlink.HyperlinkList;
import pivot.PivotRange;
import tools.CharReader;
import tools.Iterators;

// WorkSheet - contains one sheet of a workbook in memory

public class Worksheet extends SheetBase implements DragTool
{
    CellFormatExt[] formats;
    private CellRange addHyperlink;
    private int addToFormat;
    int rowCount;
    int cFlag;
    public final Workbook m_book;
    int bFlag;
    int colCount;
    int horizontalDpi;
    int sizingMode;
    int sheetIndex;
    public DimensionInfo m_rowInfo;
    public DimensionInfo m_colInfo;
    public Row.Array m_rows;
    public final ConditionalFormatInfo.Array m_conditionalFormatInfos;
    private ObjectList borrowedFinal;
    private ObjectList calcRCFromLPosPixels;
    private CellArrayBase calcRCFromLPosTwips;
    private CellArrayBase cancel;
    private CellArrayBase charAt;
    private ObjectList checkAnchors;
    private boolean checkEditCopy;
    private final SheetViewInfoCollection checkEditCut;
    CellFormatExt topLeftHeaderFormat;
    CellFormatExt rowHeaderFormat;
    CellFormatExt colHeaderFormat;
    RangeFormat checkForInterrupt;
    public final CellArrayBase m_shapes;
    public final AnchorTree m_anchors;
    boolean checkInvalidSheetName;

    // Uses tab as separator, or comma when the text holds fewer than two tabs and more than one comma
    void importDelimitedText(final RangeRef rangeRef, final CharReader stm, final boolean skipFormatDetection, final boolean clearAll) throws Exception {
        int tabCount = 0;
        int commaCount = 0;
        char separator = '\t';
        stm.restart();
        char nextChar = stm.getNextChar();
        while (nextChar != '\0') {
            while (nextChar != '\r' && nextChar != '\n') {
                if (nextChar == '\t') {
                    ++tabCount;
                }
                if (nextChar == ',') {
                    ++commaCount;
                }
                if ((nextChar = stm.getNextChar()) == '\0') {
                    break;
                }
            }
            // A CR LF pair is consumed as a single line end.
            if (nextChar == '\r' || nextChar == '\n') {
                final char lineEnd = nextChar;
                nextChar = stm.getNextChar();
                if (lineEnd == '\r' && nextChar == '\n') {
                    nextChar = stm.getNextChar();
                }
            }
        }
        // Worked example: "a,b,c" with no tabs has two commas and switches to comma, while "a,b"
        // with its single comma stays tab-separated. The counts cover the whole text, not one
        // line.
        if (tabCount < 2 && commaCount > 1) {
            separator = ',';
        }
        this.borrowedFinal(rangeRef, stm, skipFormatDetection, clearAll, separator);
    }

    /**
     * Two passes over the same reader. The first only measures the line count and the widest line
     * so the target range can be sized and cleared. The second parses the fields into cells. For
     * example, "a,b\nc,d,e" gives 2 lines and 3 fields, so a range starting at row 5, column 2
     * becomes rows 5 to 6 and columns 2 to 4.
     */
    void borrowedFinal(final RangeRef rangeRef, final CharReader stm, final boolean skipFormatDetection, final boolean clearAll, final char separator) throws Exception {
        final RangeRef originalRef = new RangeRef(rangeRef);
        stm.restart();
        int lineCount = 0;
        int maxFieldCount = 1;
        char nextChar = stm.getNextChar();
        while (nextChar != '\0') {
            ++lineCount;
            int fieldCount = 1;
            boolean inQuotes = false;
            while (true) {
                // Quote state is tracked here as well, so separators inside quotes do not raise
                // the field count.
                inQuotes = (nextChar == '\"' ? (!inQuotes) : inQuotes);
                if (nextChar == '\r' || nextChar == '\n') {
                    break;
                }
                if (nextChar == separator && !inQuotes) {
                    ++fieldCount;
                }
                if ((nextChar = stm.getNextChar()) == '\0') {
                    break;
                }
            }
            if (fieldCount > maxFieldCount) {
                maxFieldCount = fieldCount;
            }
            // Text that ends without a line break still counts its last line.
            if (nextChar != '\r' && nextChar != '\n') {
                break;
            }
            final char lineEnd = nextChar;
            nextChar = stm.getNextChar();
            if (lineEnd == '\r' && nextChar == '\n') {
                nextChar = stm.getNextChar();
            }
        }
        // The caller's range is resized in place and keeps the imported extent. Empty text leaves
        // row2 one below row1 and returns before anything is cleared.
        rangeRef.setRow2(rangeRef.getRow1() + lineCount - 1);
        rangeRef.setCol2(rangeRef.getCol1() + maxFieldCount - 1);
        if (lineCount == 0) {
            return;
        }
        // The import fails when the sized range would pass row index 1048575 or column index
        // 16383.
        if (rangeRef.getRow2() > 1048575 || rangeRef.getCol2() > 16383) {
            throwSXException((short)28);
        }
        final char[] buffer = new char[32768];
        final short[] formatIndex = new short[1];
        this.clear(rangeRef.getRow1(), rangeRef.getCol1(), rangeRef.getRow2(), rangeRef.getCol2(), false, (short)7, clearAll ? (short)7 : (short)6, skipFormatDetection);
        boolean done = false;
        final ReferenceBuffer stringParser = this.getGroup().getStringParser();
        // The change count is taken once, so every cell built with clearAll shares it.
        final int newChangeCount = this.m_book.m_relatedBooks.getNewChangeCount();
        // The parser always goes back to the pool. If the fill loop did not run to completion, the
        // whole edit is rolled back, so a failed import leaves no partial cells.
        try {
            stm.restart();
            this.ensureRowCount(rangeRef.getRow2());
            int row1 = rangeRef.getRow1();
            char nextChar2 = stm.getNextChar();
            while (nextChar2 != '\0') {
                final Row row = this.initRow(row1);
                int col1 = rangeRef.getCol1();
                while (nextChar2 != '\0' && nextChar2 != '\r' && nextChar2 != '\n') {
                    int length = 0;
                    boolean fieldInQuotes = false;
                    int quoteRun = 0;
                    while (true) {
                        final boolean isQuote = nextChar2 == '\"';
                        fieldInQuotes = isQuote ? !fieldInQuotes : fieldInQuotes;
                        if (isQuote) {
                            ++quoteRun;
                        }
                        else {
                            quoteRun = 0;
                        }
                        if ((nextChar2 == '\r' || nextChar2 == '\n' || nextChar2 == separator) && !fieldInQuotes) {
                            break;
                        }
                        // A field can hold at most 32767 characters. One more raises an error
                        // before the buffer could overflow.
                        if (length == 32767) {
                            this.throwSXException((short)25);
                        }
                        // Quotes that open or close a field are dropped; a doubled quote inside keeps one
                        if ((!fieldInQuotes || quoteRun != 1) && (fieldInQuotes || !isQuote)) {
                            // Worked example: the field "a""b" in quotes is stored as a"b, and an
                            // unquoted field keeps its quotes only when they are not the field's
                            // first character.
                            buffer[length++] = nextChar2;
                        }
                        if ((nextChar2 = stm.getNextChar()) == '\0') {
                            break;
                        }
                    }
                    // Empty fields create no cell, and the column still advances at the separator
                    // below.
                    if (length != 0) {
                        final boolean keepAsText = this.calcRCFromLPosPixels(buffer, length);
                        stringParser.init(buffer, 0, length);
                        formatIndex[0] = -1;
                        Cell cell;
                        if (clearAll) {
                            row.ensureCapacity(rangeRef.getCol2());
                            cell = new Cell(this, this.getCellFormat2(row1, col1));
                            cell.setLastChangeCount(newChangeCount);
                            // The value stays text when it has a leading zero, when the cell's
                            // value format is of type 8, or when it does not parse as a number.
                            if (keepAsText || cell.m_format.m_valueFormat.getType() == 8 || !cell.stringToNumber(this.m_book.parserPool, stringParser, skipFormatDetection ? null : formatIndex)) {
                                cell.setValue(stringParser);
                            }
                            row.setCell(col1, cell);
                        }
                        else {
                            cell = this.newCell(row1, col1, false, true, false);
                            if (keepAsText || cell.m_format.m_valueFormat.getType() == 8 || !cell.stringToNumber(this.m_book.parserPool, stringParser, skipFormatDetection ? null : formatIndex)) {
                                cell.setValue(stringParser);
                            }
                        }
                        // A format detected while parsing is applied only when it differs from the
                        // cell's current one.
                        if (!skipFormatDetection && formatIndex[0] >= 0) {
                            final ValueFormat valueFormat = this.m_book.getValueFormat(formatIndex[0]);
                            if (valueFormat != cell.m_format.m_valueFormat) {
                                this.setValFormat(new CellRange(row1, col1), valueFormat);
                            }
                        }
                    }
                    if (nextChar2 == separator) {
                        ++col1;
                        nextChar2 = stm.getNextChar();
                    }
                }
                this.m_rows.shrink(row1);
                // No line end here means the stream is exhausted.
                if (nextChar2 != '\r' && nextChar2 != '\n') {
                    break;
                }
                final char lineEnd = nextChar2;
                nextChar2 = stm.getNextChar();
                if (lineEnd == '\r' && nextChar2 == '\n') {
                    nextChar2 = stm.getNextChar();
                }
                ++row1;
            }
            done = true;
            // A single value pasted onto a larger original range is copied across all of it. The
            // text "x" imported into a 3 by 3 target fills all nine cells.
            if (rangeRef.isSingleCell() && !originalRef.isSingleCell()) {
                this.copyRange(originalRef.getRow1(), originalRef.getCol1(), originalRef.getRow2(), originalRef.getCol2(), this, rangeRef.getRow1(), rangeRef.getCol1(), rangeRef.getRow2(), rangeRef.getCol2(), true, (short)7, false, true);
            }
        }
        finally {
            this.m_book.parserPool.release(stringParser);
            if (!done) {
                this.m_book.rollbackEdit();
            }
        }
        super.shrink();
    }

    // True for text starting with a zero that is not followed by a decimal separator, such as "007", so it stays text
    private boolean calcRCFromLPosPixels(final char[] chars, final int length) {
        boolean leadingZero = false;
        if (length > 1) {
            leadingZero = (chars[0] == '0');
        }
        if (length > 2 && (chars[1] == '.' || chars[1] == ',')) {
            leadingZero = false;
        }
        for (int i = 2; i < length; ++i) {
            if (chars[i] < '0' || chars[i] > '9') {
                leadingZero = false;
            }
        }
        return leadingZero;
    }

    public final LocaleSettings getGroup() {
        return this.m_book.getGroup();
    }

    /**
     * row2 is clamped to the sheet's last row.
     */
    void clearRows(int row1, int row2) {
        if (row2 > this.getRow2()) {
            row2 = this.getRow2();
        }
        while (row1 <= row2) {
            this.m_rows.shrink(row1++);
        }
        super.shrink();
    }

    // Merge sort by compare(), swapping the roles of source and destination on each level
    private void calcRCFromLPosTwips(final int[] source, final int[] dest, final int from, final int to) {
        final int count = to - from;
        // Runs shorter than 7 are sorted in place in dest by insertion.
        if (count < 7) {
            for (int i = from; i < to; ++i) {
                for (int j = i; j > from && this.compare(dest[j - 1], dest[j]) > 0; --j) {
                    final int tmp = dest[j];
                    dest[j] = dest[j - 1];
                    dest[j - 1] = tmp;
                }
            }
        }
        else {
            final int mid = (from + to) / 2;
            this.calcRCFromLPosTwips(dest, source, from, mid);
            this.calcRCFromLPosTwips(dest, source, mid, to);
            // If the two halves are already in order, the merge is skipped and a plain copy is
            // made. Ties take the left element, which keeps the sort stable.
            if (this.compare(source[mid - 1], source[mid]) <= 0) {
                System.arraycopy(source, from, dest, from, count);
            }
            else {
                int left = from;
                int right = mid;
                for (int k = from; k < to; ++k) {
                    if (right >= to || (left < mid && this.compare(source[left], source[right]) <= 0)) {
                        dest[k] = source[left++];
                    }
                    else {
                        dest[k] = source[right++];
                    }
                }
            }
        }
    }

    /**
     * While checkInvalidSheetName is set, this and the next invalidation methods leave the
     * workbook untouched.
     */
    void cancel() {
        if (!this.checkInvalidSheetName) {
            this.m_book.invalidateRecalc();
        }
    }

    void invalidateFormulas() {
        if (!this.checkInvalidSheetName) {
            this.m_book.invalidateFormulas();
        }
    }

    void invalidateLayout() {
        this.m_book.invalidate(32768);
    }

    void charAt() {
        if (!this.checkInvalidSheetName) {
            this.m_book.invalidateSupBooks();
        }
    }

    public CellFormatExt getTopLeftHeaderFormat() {
        return this.topLeftHeaderFormat;
    }

    public CellFormatExt getRowHeaderFormat() {
        return this.rowHeaderFormat;
    }

    public CellFormatExt getColHeaderFormat() {
        return this.colHeaderFormat;
    }

    public CellRange getMergedCell(final int row, final int col) {
        return (CellRange)this.m_anchors.findItem(row, col, RangeAnchor.eMergedCell);
    }

    /**
     * Every cell in the range gets a cell object with a shared format before the merge anchor is
     * inserted.
     */
    public void mergeCellsDirect(final int row1, final int col1, final int row2, final int col2, final boolean update) {
        for (int i = row1; i <= row2; ++i) {
            for (int j = col1; j <= col2; ++j) {
                Cell cell = this.getCell(i, j);
                if (cell == null) {
                    cell = this.newCell(i, j, false, true, false);
                }
                cell.m_format = this.m_book.m_formats.findOrAdd(cell.m_format, true);
            }
        }
        new MergedCellAnchor(this, row1, col1, row2, col2).insertAnchor(this, false);
        if (update) {
            this.updateRows(row1, col1, row2, col2, false, false);
        }
    }

    public RTree.Iterator getMergedCellsIterator() {
        return this.m_anchors.getIterator(RangeAnchor.eMergedCell);
    }

    public RTree.Iterator getMergedCellsIterator(final int row1, final int col1, final int row2, final int col2) {
        return this.m_anchors.getIterator(RangeAnchor.eMergedCell, row1, col1, row2, col2);
    }

    public void addConditionalFormatInfo(final ConditionalFormatInfo info) {
        this.m_conditionalFormatInfos.add(info);
    }

    public ConditionalFormatInfo getConditionalFormatInfo(final int index) {
        return this.m_conditionalFormatInfos.get(index);
    }

    /**
     * Returns the first entry whose areas match, or null.
     */
    public ConditionalFormatInfo getConditionalFormatInfo(final ConstCellRange constCellRange) {
        for (int conditionalFormatInfoCount = this.getConditionalFormatInfoCount(), i = 0; i < conditionalFormatInfoCount; ++i) {
            final ConditionalFormatInfo conditionalFormatInfo = this.getConditionalFormatInfo(i);
            if (conditionalFormatInfo.matches(constCellRange)) {
                return conditionalFormatInfo;
            }
        }
        return null;
    }

    public int getConditionalFormatInfoCount() {
        return this.m_conditionalFormatInfos.getSize();
    }

    /**
     * Areas are visited from last to first.
     */
    void updateRowsOfArea(final ConditionalFormatInfo info, final boolean recalc) {
        int n = info.getAreaCount();
        while (n-- > 0) {
            final ConstCellRange areaConst = info.getAreaConst(n);
            this.updateRows(areaConst.getRow1(), areaConst.getRow2(), false, false, recalc);
        }
    }

    /**
     * The type must lie between -1 and 5. Types 3 and 4 also need a link string from which a file
     * name can be taken.
     */
    public HyperlinkImpl addHyperlink(final int row1, final int col1, final int row2, final int col2, final String linkString, final int type, final String toolTip, final boolean applyFormat, final boolean coalesce) throws CellException {
        Cloner.checkRowsAndCols(row1, col1, row2, col2);
        if (type < -1 || type > 5) {
            throw new IllegalArgumentException();
        }
        if ((type == 3 || type == 4) && HyperlinkImpl.getFileName(linkString) == null) {
            throw new FormulaParseException(FormulaParseException.eGeneric);
        }
        final HyperlinkImpl hl = new HyperlinkImpl(this, row1, col1, row2, col2, type, linkString, toolTip);
        this.checkEditCopy(hl, coalesce);
        if (applyFormat) {
            this.checkEditCut(row1, col1, row2, col2);
        }
        return hl;
    }

    public HyperlinkImpl addHyperlink(final int row1, final int col1, final int row2, final int col2, final String linkString, final int type, final String toolTip) throws CellException {
        return this.addHyperlink(row1, col1, row2, col2, linkString, type, toolTip, true, false);
    }

    public int getHyperlinkCount() {
        return this.calcRCFromLPosTwips.getSize();
    }

    public HyperlinkImpl getHyperlink(final int index) {
        return (HyperlinkImpl)this.calcRCFromLPosTwips.getObject(index);
    }

    /**
     * Returns null, not an empty array, when the sheet has no hyperlinks.
     */
    public HyperlinkApi[] getHyperlinks() {
        HyperlinkApi[] array = null;
        for (int hyperlinkCount = this.getHyperlinkCount(), i = 0; i < hyperlinkCount; ++i) {
            if (array == null) {
                array = new HyperlinkApi[hyperlinkCount];
            }
            array[i] = this.getHyperlink(i).getAPI();
        }
        return array;
    }

    public HyperlinkList getHyperlinks(final int row1, final int col1, final int row2, final int col2) {
        return HyperlinkList.getHyperlinks(this, row1, col1, row2, col2);
    }

    public HyperlinkList getHyperlinks(final ConstCellRange constCellRange) {
        return this.getHyperlinks(constCellRange.getRow1(), constCellRange.getCol1(), constCellRange.getRow2(), constCellRange.getCol2());
    }

    // Removes the hyperlinks touching the range; with keepOutside their parts outside the range are added again
    private void checkAnchors(final boolean keepOutside, final int row1, final int col1, final int row2, final int col2) {
        final java.util.Iterator select = Iterators.select(this.calcRCFromLPosTwips.iterator(), new Iterators.Selector() {
            @Override
            public boolean select(final Object o) {
                return ((HyperlinkImpl)o).getBounds().intersects(row1, col1, row2, col2);
            }
        });
        final CellRange cellRange = new CellRange(row1, col1, row2, col2);
        while (select.hasNext()) {
            final HyperlinkImpl hl = (HyperlinkImpl)select.next();
            this.removeHyperlink(hl);
            if (keepOutside) {
                final CellRect cellRect = new CellRect(hl.getBounds());
                // Worked example: a link over rows 0 to 4 in one column, cut by a range covering
                // row 2, comes back as two links over rows 0 to 1 and rows 3 to 4.
                cellRect.subtract(cellRange);
                for (int areaCount = cellRect.getAreaCount(), i = 0; i < areaCount; ++i) {
                    final CellRange area = cellRect.getArea(i);
                    try {
                        this.addHyperlink(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), hl.getLinkString(), hl.getType(), hl.getToolTipString());
                    }
                    catch (CellException ex) {}
                }
            }
            else {
                hl.getAnchor().deleteAnchor(this, false);
            }
        }
    }

    public void removeHyperlinks(final boolean keepOutside, final ConstCellRange constCellRange) {
        this.checkAnchors(keepOutside, constCellRange.getRow1(), constCellRange.getCol1(), constCellRange.getRow2(), constCellRange.getCol2());
    }

    public void removeHyperlink(final HyperlinkImpl link) {
        if (this.calcRCFromLPosTwips.find(link) >= 0) {
            this.calcRCFromLPosTwips.remove(link);
            link.getAnchor().deleteAnchor(this, false);
        }
    }

    // With coalesce, equal hyperlinks are joined into as few areas as possible
    private void checkEditCopy(final HyperlinkImpl link, final boolean coalesce) {
        HyperlinkImpl hl = link;
        if (coalesce) {
            final java.util.Iterator select = Iterators.select(this.calcRCFromLPosTwips.iterator(), new Iterators.Selector() {
                @Override
                public boolean select(final Object o) {
                    return link.equals((HyperlinkImpl)o);
                }
            });
            final CellRect cellRect = new CellRect(link.getBounds());
            while (select.hasNext()) {
                cellRect.add(((HyperlinkImpl)select.next()).getBounds());
            }
            final int areaCount = cellRect.getAreaCount();
            final CellRect coalesced = (CellRect)cellRect.clone(new ViewContext());
            coalesced.coalesce();
            // Areas are only rearranged when coalescing actually reduced the area count.
            if (areaCount != coalesced.getAreaCount()) {
                hl = null;
                for (int i = 0; i < areaCount; ++i) {
                    final CellRange area = cellRect.getArea(i);
                    // Areas that survive coalescing unchanged are dropped from the new list, so
                    // only merged areas get added again. Areas that were absorbed lose their old
                    // links.
                    if (coalesced.containsArea((ConstCellRange)area)) {
                        coalesced.removeArea(area, true);
                    }
                    else {
                        this.removeHyperlinks(false, area);
                    }
                }
                for (int coalescedCount = coalesced.getAreaCount(), j = 0; j < coalescedCount; ++j) {
                    final CellRange area = coalesced.getArea(j);
                    try {
                        this.addHyperlink(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), link.getLinkString(), link.getType(), link.getToolTipString());
                    }
                    catch (CellException ex) {}
                }
            }
        }
        if (hl != null) {
            this.removeHyperlinks(false, hl.getBounds());
            this.calcRCFromLPosTwips.add(hl);
        }
    }

    public void addHyperlink(final HyperlinkImpl link) {
        this.checkEditCopy(link, false);
    }

    // Gives the range the hyperlink look: default font, underlined, in the palette's link color
    private void checkEditCut(final int row1, final int col1, final int row2, final int col2) throws ProtectionException, ShiftException, FormulaParseException, CellException {
        if (this.checkForInterrupt == null) {
            final Font font = new Font(this.m_book.getGroup());
            font.copy(this.m_book.getDefaultFont());
            final Palette palette = this.m_book.getPalette();
            font.setColor(new FontIndex(palette.getNearestPaletteIndex(palette.getRGB(64), 8)));
            font.m_bUnderline = true;
            (this.checkForInterrupt = new RangeFormat(this.m_book)).setAllUsed(false);
            this.checkForInterrupt.setFont(font);
        }
        this.checkForInterrupt.setCellFormats(this, row1, col1, row2, col2);
    }

    public void setSizingInfo(final int colCount, final int horizontalDpi, final int sizingMode) {
        this.colCount = colCount;
        this.horizontalDpi = horizontalDpi;
        this.sizingMode = sizingMode;
    }

    /**
     * This is a nesting counter. Only the outermost call prepares anchors for fixup, and only the
     * matching outermost endFormatChange applies it, so every begin must be paired with an end.
     */
    void beginFormatChange(final boolean resizeRows, final boolean resizeCols, final int row, final int col) throws ShiftException {
        if (this.addToFormat == 0) {
            final RTree.Iterator iterator = this.m_anchors.getIterator(null, row, col, 1048576, 16384);
            while (iterator.next()) {
                final RangeAnchor rangeAnchor = (RangeAnchor)iterator.get();
                if (rangeAnchor.floatsOverCells() && ((resizeRows && !rangeAnchor.sizesWithCells(false)) || (resizeCols && !rangeAnchor.sizesWithCells(true)))) {
                    rangeAnchor.prepareForFixup(resizeRows, resizeCols, row, col);
                }
            }
            iterator.release();
        }
        ++this.addToFormat;
    }

    void endFormatChange(final boolean resizeRows, final boolean resizeCols, final int row, final int col) {
        if (this.addToFormat == 1) {
            final RTree.VolatileIterator volatileIterator = this.m_anchors.getVolatileIterator(null, col, row, 16383L, 1048575L);
            while (volatileIterator.next()) {
                final RangeAnchor rangeAnchor = (RangeAnchor)volatileIterator.get();
                if (rangeAnchor.floatsOverCells() && ((resizeRows && !rangeAnchor.sizesWithCells(false)) || (resizeCols && !rangeAnchor.sizesWithCells(true)))) {
                    // The anchor is taken out of the tree before fixup changes its position and is
                    // inserted again afterwards, so the tree never holds it under stale bounds.
                    this.m_anchors.delete(rangeAnchor);
                    rangeAnchor.fixup(resizeRows, resizeCols, row, col);
                    this.m_anchors.insert(rangeAnchor);
                }
            }
        }
        --this.addToFormat;
    }

    /**
     * Result is rounded half up. Worked example: with colCount 2048 and horizontalDpi 96, the
     * factor toward column units is 8 / (96 / 1440) = 120, so 10 becomes 1200, and converting back
     * turns 1200 into 10.
     */
    public long convertColWidth(final long width, final boolean toColumnUnits) {
        if (toColumnUnits) {
            return (long)((double)(this.colCount / 256.0 / (this.horizontalDpi / 1440.0)) * width + 0.5);
        }
        return (long)((double)(this.horizontalDpi / 1440.0 / (this.colCount / 256.0)) * width + 0.5);
    }

    /**
     * Each lookup overwrites resultIndex and resultOffset, so they are read straight after each
     * call. Offsets are narrowed to short.
     */
    public void pixelsToRange(final OffsetCellRange range, final long x1, final long y1, final long x2, final long y2) {
        this.m_rowInfo.calcRCFromLPosPixels(y1);
        range.setRow1(this.m_rowInfo.resultIndex);
        range.m_nR1 = (short)this.m_rowInfo.resultOffset;
        this.m_rowInfo.calcRCFromLPosPixels(y2);
        range.setRow2(this.m_rowInfo.resultIndex);
        range.m_nR2 = (short)this.m_rowInfo.resultOffset;
        this.m_colInfo.calcRCFromLPosPixels(x1);
        range.setCol1(this.m_colInfo.resultIndex);
        range.m_nC1 = (short)this.m_colInfo.resultOffset;
        this.m_colInfo.calcRCFromLPosPixels(x2);
        range.setCol2(this.m_colInfo.resultIndex);
        range.m_nC2 = (short)this.m_colInfo.resultOffset;
    }

    // 635 EMUs make one twip
    public void emusToRange(final OffsetCellRange range, final long x1, final long y1, final long x2, final long y2) {
        final long twipsX1 = (long)(x1 / 635.0 + 0.5);
        final long twipsX2 = (long)(x2 / 635.0 + 0.5);
        final long twipsY1 = (long)(y1 / 635.0 + 0.5);
        final long twipsY2 = (long)(y2 / 635.0 + 0.5);
        this.m_rowInfo.calcRCFromLPosTwips(twipsY1);
        range.setRow1(this.m_rowInfo.resultIndex);
        range.m_nR1 = (short)this.m_rowInfo.resultOffset;
        this.m_rowInfo.calcRCFromLPosTwips(twipsY2);
        range.setRow2(this.m_rowInfo.resultIndex);
        range.m_nR2 = (short)this.m_rowInfo.resultOffset;
        this.m_colInfo.calcRCFromLPosTwips(twipsX1);
        range.setCol1(this.m_colInfo.resultIndex);
        range.m_nC1 = (short)this.m_colInfo.resultOffset;
        this.m_colInfo.calcRCFromLPosTwips(twipsX2);
        range.setCol2(this.m_colInfo.resultIndex);
        range.m_nC2 = (short)this.m_colInfo.resultOffset;
    }

    public ShapeImpl getShape(final int index) {
        return (ShapeImpl)this.m_shapes.getObject(index);
    }

    /**
     * Only Shape2 shapes have their visibility refreshed.
     */
    public void rcVisibilityChanged() {
        if (this.hasDrawing()) {
            final ShapeContainer drawingImpl = this.getDrawingImpl();
            for (int i = 0; i < drawingImpl.getShapeCount(); ++i) {
                final ShapeImpl shapeImpl = drawingImpl.getShapeImpl(i);
                if (shapeImpl instanceof Shape2) {
                    ((Shape2)shapeImpl).refreshVisibility();
                }
            }
        }
    }

    public RangeFormat getCellFormat(final int row1, final int col1, final int row2, final int col2) throws CellException {
        return this.getCellFormat(new CellRange(row1, col1, row2, col2));
    }

    public RangeFormat getCellFormat(final ConstCellRange constCellRange) throws CellException {
        return this.m_book.getCellFormat(this.sheetIndex, constCellRange.getRow1(), constCellRange.getCol1(), this.sheetIndex, constCellRange.getRow2(), constCellRange.getCol2());
    }

    /**
     * Null unless this is a chart sheet with a drawing. The first shape is taken as the chart, and
     * any failure to get it yields null.
     */
    public ChartImpl getChartSheetFcChartImpl() {
        if (!this.isChartSheet() || !this.hasDrawing()) {
            return null;
        }
        try {
            return (ChartImpl)this.getDrawingImpl().getShapeImpl(0);
        }
        catch (Exception ex) {
            return null;
        }
    }

    public void addPivotRange(final PivotRange pivotRange) {
        this.charAt.add(pivotRange);
    }

    public void removePivotRange(final PivotRange pivotRange) {
        this.charAt.remove(pivotRange);
    }

    public PivotRange getPivotRangeImpl(final int index) {
        return (PivotRange)this.charAt.getObject(index);
    }

    /**
     * Null names give null. Names compare case-insensitively, newest entry first.
     */
    public PivotRange getPivotRangeImpl(final TextRun name) {
        if (name == null) {
            return null;
        }
        int index = this.charAt.getSize();
        while (--index >= 0) {
            final PivotRange pivotRange = (PivotRange)this.charAt.getObject(index);
            if (pivotRange.getName().equalsIgnoreCase(name)) {
                return pivotRange;
            }
        }
        return null;
    }

    public int getPivotRangeCount() {
        return this.charAt.getSize();
    }

    /**
     * An anchored pivot range at the cell wins. Otherwise the page areas are searched, newest
     * first.
     */
    public PivotRange getPivotRange(final ConstCellRange constCellRange) {
        final PivotRange fromAnchor = PivotRange.fromAnchor((RangeAnchor)this.m_anchors.findItem(constCellRange, RangeAnchor.ePivotRange));
        if (fromAnchor != null) {
            return fromAnchor;
        }
        int index = this.charAt.getSize();
        while (--index >= 0) {
            final PivotRange pivotRange = (PivotRange)this.charAt.getObject(index);
            if (pivotRange.pageAreaContains(constCellRange)) {
                return pivotRange;
            }
        }
        return null;
    }

    public PivotRange getPivotRange(final PivotSource source) {
        int index = this.charAt.getSize();
        while (--index >= 0) {
            final PivotRange pivotRange = (PivotRange)this.charAt.getObject(index);
            if (pivotRange.isUsing(source)) {
                return pivotRange;
            }
        }
        return null;
    }

    /**
     * Entries are appended in reverse order of addition.
     */
    public void getPivotRanges(final CellArrayBase collection) {
        int index = this.charAt.getSize();
        while (--index >= 0) {
            collection.add((PivotRange)this.charAt.getObject(index));
        }
    }
}
