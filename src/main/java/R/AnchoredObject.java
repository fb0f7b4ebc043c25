/*
 * Holds an object's cell anchor plus flags that stop it moving or resizing when the grid changes.
 * With the don't-size flag set, prepareForFixup records the object's pixel position and size from
 * its corner cells and offsets. A later fixup turns those pixels back into corner cells, so the
 * object keeps its pixel size, and with the don't-move flag also set its pixel position too. The
 * crop and range tests treat a bottom-right corner with a zero offset as ending at that row's or
 * column's leading edge.
 */
package R;

import core.CellState;
import core.CloneContext;
import core.CellCopyable;
import drawing.escher.Anchor;

public class AnchoredObject extends AnchorArea
    implements Anchor {
    public boolean m_bDontMove;
    public boolean m_bDontSize;
    /**
     * Pixel position and size are filled by prepareForFixup and read by fixup; the copy methods
     * don't carry them over.
     */
    public long m_x;
    public long m_y;
    public long m_nWidth;
    public long m_nHeight;

    public AnchoredObject() {
    }

    public AnchoredObject(ObjectAnchor src, Worksheet sheet) {
        this();
        copy(src, sheet);
    }

    @Override
    public CellCopyable newInstance(CloneContext parentOfNewInstance) {
        return new AnchoredObject();
    }

    @Override
    public void copy(CellState source, CloneContext parentOfCopy) {
        super.copy(source, parentOfCopy);
        AnchoredObject ao = (AnchoredObject) source;
        m_bDontMove = ao.m_bDontMove;
        m_bDontSize = ao.m_bDontSize;
    }

    public void copy(ObjectAnchor src, Worksheet sheet) {
        super.copy(src);
        m_bDontMove = src.m_bDontMove;
        m_bDontSize = src.m_bDontSize;
    }

    /**
     * Must run before the grid changes and before fixup, which reads these values. Width is the
     * pixel distance between the two column corners; a left edge at 100 and a right edge at 150
     * give 50.
     */
    public void prepareForFixup(Worksheet sheet) {
        if (m_bDontSize) {
            m_x = sheet.m_colInfo.getLPosPixels(getCol1(), this.
                                                m_nC1);
            m_y = sheet.m_rowInfo.getLPosPixels(getRow1(), this.
                                                m_nR1);
            m_nWidth = sheet.m_colInfo.getLPosPixels(getCol2(), this.m_nC2) -
                this.m_x;
            m_nHeight = sheet.m_rowInfo.getLPosPixels(getRow2(), this.m_nR2) -
                this.m_y;
        }
    }

    public void fixup(Worksheet sheet) {
        if (m_bDontSize) {
            if (m_bDontMove) {
                sheet.m_colInfo.calcRCFromLPosPixels(m_x);
                setCol1(sheet.m_colInfo.resultIndex);
                this.m_nC1 = (short)sheet.m_colInfo.resultOffset;
                sheet.m_rowInfo.calcRCFromLPosPixels(m_y);
                setRow1(sheet.m_rowInfo.resultIndex);
                this.m_nR1 = (short)sheet.m_rowInfo.resultOffset;
            }
            else {
                this.m_x = sheet.m_colInfo.getLPosPixels(getCol1(), this.m_nC1);
                this.m_y = sheet.m_rowInfo.getLPosPixels(getRow1(), this.m_nR1);
            }

            // The bottom-right corner comes from the kept pixel size. With m_x 100 and width 50,
            // the column holding pixel 150 and the offset into it become the new corner.
            sheet.m_colInfo.calcRCFromLPosPixels(this.m_x + m_nWidth);
            setCol2(sheet.m_colInfo.resultIndex);
            this.m_nC2 = (short)sheet.m_colInfo.resultOffset;
            sheet.m_rowInfo.calcRCFromLPosPixels(this.m_y + m_nHeight);
            setRow2(sheet.m_rowInfo.resultIndex);
            this.m_nR2 = (short)sheet.m_rowInfo.resultOffset;
        }
    }

    public void union(Anchor anchor) {
        // The cast requires the other anchor to be an AnchoredObject.
        union(this, (AnchoredObject) anchor);
    }

    public void addSize(int cRows, int cCols) {
        // Only the bottom-right corner moves, so negative counts shrink the object.
        setRow2(getRow2() + cRows);
        setCol2(getCol2() + cCols);
    }

    public void cropTop(int rows) {
        super.setRow1(rows);
        m_nR1 = 0;
    }

    public void cropLeft(int cols) {
        super.setCol1(cols);
        m_nC1 = 0;
    }

    /**
     * The pre-increment makes the object end at the top edge of the following row with a zero
     * offset, so the given row stays fully covered; cropBottom(5) sets row 6.
     */
    public void cropBottom(int rows) {
        super.setRow2(++rows);
        m_nR2 = 0;
    }

    public void cropRight(int cols) {
        super.setCol2(++cols);
        m_nC2 = 0;
    }

    @Override
    public boolean intersects(int rw1, int col1, int rw2, int col2) {
        // A zero bottom offset means the object stops at row2's top edge, so row2 - 1 is its last
        // row. With row2 6 and offset 0, a range starting at row 6 doesn't intersect.
        return rw1 <=
            ((m_nR2 != 0) ? getRow2() : getRow2() - 1) &&
            rw2 >= getRow1() &&
            col1 <=
            ((m_nC2 != 0) ? getCol2() : getCol2() - 1) &&
            col2 >= getCol1();
    }

    @Override
    public boolean isContainedBy(int rw1, int col1, int rw2, int col2) {
        return getRow1() >= rw1 &&
            getCol1() >= col1 &&
            ((m_nR2 != 0) ?
             getRow2() : getRow2() - 1) <=
            rw2 &&
            ((m_nC2 != 0) ?
             getCol2() : getCol2() - 1) <=
            col2;
    }
}
