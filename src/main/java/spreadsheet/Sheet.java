package spreadsheet;

import R.Workbook;
import R.ShiftException;
import R.DragTool;
import R.AnchorTree;
import R.CellArea;
import R.RangeAnchor;
import R.SheetView;
import R.DimensionInfo;
import R.ViewContext;
import R.BookViewInfo;
import R.FieldHandler;
import R.IndexList;
import drawing.escher.ShapeFormat;
import R.ProtectionException;
import R.AnchoredObject;

import app.gfx.RectD;
import app.gfx.SizeD;
import core.ArrayUtil;
import core.CellArrayBase;
import core.CellCopyable;
import core.CellState;
import core.CloneContext;
import core.Cloner;
import core.CopyStrategies;
import core.DrawingParams;
import core.DstCopyable;
import core.ItemInfo;
import core.LazyRef;
import core.SharedItem;
import core.SharedObject;
import drawing.escher.BaseShapeFormat;
import drawing.escher.CacheLock;
import drawing.escher.Drawing;
import drawing.escher.DrawingClient;
import core.ShapeAnchor;
import drawing.escher.ShapeContainer;
import drawing.escher.ShapeImpl;

public class Sheet extends SharedObject implements DragTool {
    public RectD m_tmpLRect;
    int sheetIndex;
    public final Workbook m_book;

    CellArea calcRange;
    RowStore[] formats;
    boolean calcDirty;

    IndexList borderCache;
    public DimensionInfo m_rowInfo;
    public DimensionInfo m_colInfo;

    int rowCount;
    int lastShapeId;
    public final AnchorTree m_anchors;
    public final AnchorTree m_anchorsEx;
    private LazyRef drawingRef;
    int cFlag, changeCount;

    public final CellArrayBase m_shapes;

    private final DrawingClientImpl drawingClient;

    /**
     * Callbacks from the drawing layer into this sheet.
     */
    private class DrawingClientImpl extends ArrayUtil implements DrawingClient {
        Sheet getSheet2() {
            return Sheet.this;
        }

        public boolean hasDstCopy(CloneContext ctxt) {
            return Sheet.this.hasDstCopy(ctxt);
        }
        public DstCopyable getDstCopy(CloneContext ctxt) {
            // An existing copy of the sheet supplies its own client, so each copied sheet keeps
            // exactly one client.
            if (Sheet.this.hasDstCopy(ctxt))
                return ((Sheet)Sheet.this.getDstCopy(ctxt)).getDrawingClient();
            return (DrawingClientImpl)clone(ctxt);
        }
        public void setDstCopy(DstCopyable other, CloneContext ctxt) {
            Sheet.this.setDstCopy(((DrawingClientImpl)other).getSheet2(), ctxt);
        }

        @Override
        public CellCopyable newInstance(CloneContext ctxt) {
            return ((Sheet)Sheet.this.newInstance(ViewContext.getCopyInfo(ctxt, (FieldHandler)drawingRef.getObjectIfThere()))).getDrawingClient();
        }

        @Override public void copy(CellState b, CloneContext ctxt) {
            super.copy(b, ctxt);
            Sheet fk = ((DrawingClientImpl)b).getSheet2();
            m_anchors.directCopy(fk.m_anchors, ctxt);
            m_anchorsEx.directCopy(fk.m_anchorsEx, ctxt);
            m_shapes.shallowCopy(fk.m_shapes, ctxt);
            // lastShapeId is copied with the shapes so new shapes in the copy get IDs that do not
            // collide with the copied ones.
            lastShapeId = fk.lastShapeId;
        }

        public void checkAllowNewShapes() throws ProtectionException {
            // New shapes need action 1 to be allowed on the sheet.
            if (!isAllowed(1)) {
                throw new ProtectionException(ProtectionException.eSheetIsProtected);
            }
        }

        /**
         * Check whether shape-protection allows user objects with the
         * specified type to be selected.
         */
        public void checkAllowSelection(ShapeImpl shape, short type) throws ProtectionException {
            // Types other than 0 and 5 are always refused. For these two, a sheet that allows
            // action 1 permits selection, otherwise only unlocked objects can be selected.
            // selectionDisabled refuses type 0 even when action 1 is allowed.
            boolean allowed = false;
            switch (type) {
                case 0:
                    SheetClientData clientData = shape.m_cd;
                    if (clientData.selectionDisabled)
                        break;
                    allowed = (isAllowed(1)) || (!clientData.locked);
                    break;
                case 5:
                    if (!shape.hasClientTextbox())
                        break;
                    ClientTextbox ct = shape.m_ct;
                    allowed = (isAllowed(1)) || (!ct.locked);
                    break;
            }
            if (!allowed)
                throw new ProtectionException(ProtectionException.eSheetIsProtected);
        }

        /**
         * Changes to shapes are not restricted by the sheet.
         */
        public void checkAllowChanges(ShapeImpl shape) throws ProtectionException {
        }

        public ShapeContainer createDrawing(CacheLock cacheLock) {
            return new FieldHandler(this, cacheLock);
        }
        public ShapeContainer createDrawing(CacheLock cacheLock, int shapeId, DrawingParams clientAnchor) {
            return new FieldHandler(this, cacheLock, shapeId, clientAnchor);
        }


        public Drawing getClientAnchor(long left, long top, long right, long bottom) {
            AnchoredObject tc = new AnchoredObject();
            emusToRange(tc, left, top, right, bottom);
            return tc;
        }
        public Drawing getClientAnchor(Drawing clientAnchor, ShapeAnchor shapeAnchor) {
            // With no anchor given a new one is built; otherwise the given anchor is overwritten
            // in place and returned.
            if (clientAnchor == null) {
                clientAnchor = new AnchoredObject((SheetShapeAnchor)shapeAnchor, Sheet.this);
            } else {
                ((AnchoredObject)clientAnchor).copy((SheetShapeAnchor)shapeAnchor, Sheet.this);
            }
            return clientAnchor;
        }
        public ShapeAnchor getShapeAnchor(Drawing clientAnchor) {
            return new SheetShapeAnchor((AnchoredObject)clientAnchor, Sheet.this);
        }

        public void getRectPixels(Drawing clientAnchor, RectD lrect) {
            AnchoredObject tc = (AnchoredObject)clientAnchor;
            // Each edge is the cell's position plus the anchor's offset within that cell.
            lrect.top = m_rowInfo.getLPosPixels(tc.getRow1(), tc.m_nR1);
            lrect.bottom = m_rowInfo.getLPosPixels(tc.getRow2(), tc.m_nR2);
            lrect.left = m_colInfo.getLPosPixels(tc.getCol1(), tc.m_nC1);
            lrect.right = m_colInfo.getLPosPixels(tc.getCol2(), tc.m_nC2);
        }
        public void getRectEMUs(Drawing clientAnchor, RectD lrect) {
            // EMUs per twip
            final long kkEMU = 635;
            AnchoredObject tc = (AnchoredObject)clientAnchor;
            // A twip is 1/1440 inch and an EMU is 1/914400 inch, so one twip is 635 EMUs; a
            // 20-twip position becomes 12700 EMUs.
            lrect.top = m_rowInfo.getLPosTwips(tc.getRow1(), tc.m_nR1) * kkEMU;
            lrect.bottom = m_rowInfo.getLPosTwips(tc.getRow2(), tc.m_nR2) * kkEMU;
            lrect.left = m_colInfo.getLPosTwips(tc.getCol1(), tc.m_nC1) * kkEMU;
            lrect.right = m_colInfo.getLPosTwips(tc.getCol2(), tc.m_nC2) * kkEMU;
        }
        public void getSizePixels(Drawing clientAnchor, SizeD czPixel) {
            // m_tmpLRect is shared scratch for the sheet, so its previous contents are overwritten
            // here.
            getRectPixels(clientAnchor, m_tmpLRect);
            czPixel.cx = m_tmpLRect.getWidth();
            czPixel.cy = m_tmpLRect.getHeight();
        }
        public void getSizeEMUs(Drawing clientAnchor, SizeD czEMUs) {
            getRectEMUs(clientAnchor, m_tmpLRect);
            czEMUs.cx = m_tmpLRect.getWidth();
            czEMUs.cy = m_tmpLRect.getHeight();
        }

        public void setRectPixels(Drawing clientAnchor, RectD lrect) {
            AnchoredObject tc = (AnchoredObject)clientAnchor;
            Sheet.this.pixelsToRange(tc, lrect.left, lrect.top, lrect.right, lrect.bottom);
        }
        public void setRectEMUs(Drawing clientAnchor, RectD lrect) {
            AnchoredObject tc = (AnchoredObject)clientAnchor;
            emusToRange(tc, lrect.left, lrect.top, lrect.right, lrect.bottom);
        }
        public void setSizePixels(Drawing clientAnchor, long cxPixels, long cyPixels) {
            getRectPixels(clientAnchor, m_tmpLRect);
            // The left/top corner stays fixed and only right/bottom move to give the requested
            // size.
            m_tmpLRect.right = m_tmpLRect.left + cxPixels;
            m_tmpLRect.bottom = m_tmpLRect.top + cyPixels;
            setRectPixels(clientAnchor, m_tmpLRect);
        }
        public void setSizeEMUs(Drawing clientAnchor, long cxEMUs, long cyEMUs) {
            getRectEMUs(clientAnchor, m_tmpLRect);
            m_tmpLRect.right = m_tmpLRect.left + cxEMUs;
            m_tmpLRect.bottom = m_tmpLRect.top + cyEMUs;
            setRectEMUs(clientAnchor, m_tmpLRect);
        }

        public void initNewShape(ShapeImpl shape) {
            SheetClientData clientData = shape.m_cd;
            if (clientData == null)
                shape.m_cd = clientData = new SheetClientData(shape);
            // Pre-increment means the first ID handed out after lastShapeId 0 is 1, and every new
            // ID is above all IDs seen so far.
            clientData.m_nID = ++lastShapeId;
        }
        public void onAddShape(ShapeImpl shape) {
            // Shapes that belong to another drawing leave this sheet's shape table and anchor tree
            // alone.
            if (shape.m_dg == drawingRef.getObjectIfThere()) {
                SheetClientData clientData = shape.m_cd;
                // Growing to ID + 1 makes slot ID valid. Raising lastShapeId keeps IDs from loaded
                // shapes from being handed out again by initNewShape.
                m_shapes.growSize(clientData.m_nID + 1);
                m_shapes.setObject(clientData.m_nID, shape);
                if (clientData.m_nID > lastShapeId)
                    lastShapeId = clientData.m_nID;
                // Only top-level shapes keep an anchor in m_anchors; grouped children are not
                // indexed.
                if (shape.isTopLevel())
                    m_anchors.insert(clientData.getAnchor());
            }
        }
        public void onDeleteShape(ShapeImpl shape) {
            if (shape.m_dg == drawingRef.getObjectIfThere()) {
                SheetClientData clientData = shape.m_cd;
                m_shapes.setObject(clientData.m_nID, null);
                if (shape.isTopLevel())
                    m_anchors.delete(clientData.getAnchor());
            }
        }
        /**
         * Grouping drops the child's anchor from the tree, and onUngroupShape puts it back.
         */
        public void onGroupShape(ShapeImpl shape) {
            if (shape.m_dg == drawingRef.getObjectIfThere()) {
                SheetClientData clientData = shape.m_cd;
                m_anchors.delete(clientData.getAnchor());
            }
        }
        /**
         * The anchor comes out before the shape moves and goes back in onPlacedShape, so the tree
         * never holds an anchor under a stale position. Shapes with no client data yet are
         * skipped.
         */
        public void onPlacingShape(ShapeImpl shape) {
            if (shape.isTopLevel() && (shape.m_dg == drawingRef.getObjectIfThere())) {
                SheetClientData clientData = shape.m_cd;
                if (clientData != null)
                    m_anchors.delete(clientData.getAnchor());
            }
        }
        public void onPlacedShape(ShapeImpl shape) {
            if (shape.isTopLevel() && (shape.m_dg == drawingRef.getObjectIfThere())) {
                SheetClientData clientData = shape.m_cd;
                if (clientData != null)
                    m_anchors.insert(clientData.getAnchor());
            }
        }
        public void onUngroupShape(ShapeImpl shape) {
            if (shape.m_dg == drawingRef.getObjectIfThere()) {
                SheetClientData clientData = shape.m_cd;
                m_anchors.insert(clientData.getAnchor());
            }
        }

        public void setModified() {
            Sheet.this.setModified();
        }

        public ClientTextbox createClientTextbox() {
            ClientTextbox ct = new ClientTextbox();
            ct.setWorkbook(m_book);
            return ct;
        }
        public BaseShapeFormat createShapeFormat(CacheLock cacheLock) {
            return new ShapeFormat(Sheet.this, cacheLock);
        }
    }

    public class CalcDataExtensionFixup {
    }


    public class CacheSheet extends SharedItem {
        public final Sheet getSheet() {
            return Sheet.this;
        }

        @Override
        public CellCopyable sharedNewInstance(CloneContext ctxt) {
            return ((Sheet)getSheet().newInstance(ctxt)).new CacheSheet(this, ctxt);
        }

        @Override
        public void sharedCopy(CellState b, CloneContext ctxt) {
            ViewContext ctxt2 = (ViewContext)ctxt;
            CacheSheet src = ((CacheSheet)b);
            ViewContext newContext = new ViewContext(getSheet(), src.getSheet());
            // The entire-book flag is carried into the fresh context so the sheet copy sees the
            // same mode as the outer copy.
            if (ctxt2.isCopyEntireBook())
                newContext.setCopyEntireBook();
            getSheet().copy(((CacheSheet)b).getSheet(), newContext);
        }
        @Override
        public int compare(CellState b) {
            // Only the same instance compares equal; any other item gives 1.
            return (b == this) ? 0 : 1;
        }

        CacheSheet() {
        }

        protected CacheSheet(CacheSheet src, CloneContext ctxt) {
            super(src, ctxt);
        }
    }

    private final class SheetViewInfoCollection extends ArrayUtil {
        private final CellArrayBase views = new CellArrayBase(SheetView.class);

        private Sheet getOwner() {
            return Sheet.this;
        }

        @Override
        public CellCopyable newInstance(CloneContext ctxt) {
            return ((Sheet)Sheet.this.getDstCopy(ctxt)).new SheetViewInfoCollection();
        }

        @Override public void copy(CellState b, CloneContext ctxt) {
            SheetViewInfoCollection src = (SheetViewInfoCollection)b;
            // Undo copies the view array as is. Otherwise view 0 is always copied, and the other
            // views are cloned within the same workbook or rebuilt from this workbook's book
            // views.
            if (ctxt.isUndo()) {
                views.copy(src.views, ctxt);
            } else {
                get2(0).copy(src.get2(0), ctxt);
                if (src.getOwner().m_book == m_book) {
                    /* same workbook: clone the other views */
                    for (int i = 1; i < src.count(); i++) {
                        SheetView ve = src.get2(i);
                        views.growAndSetObject(i, (ve != null)
                                ? ve.clone(ctxt) : null);
                    }
                    // Slots past the source's count are cleared so no stale views outlive the
                    // copy.
                    for (int i = src.count(); i < count(); i++)
                        views.setObject(i, null);
                } else {
                    /* in a different workbook; create corresp. views */
                    for (int i = 1; i < m_book.getBookViewCount(); i++) {
                        BookViewInfo sz = m_book.getBookView(i);
                        if (sz == null)
                            views.growAndSetObject(i, null);
                        else
                            findOrCreateViewInfo(sz);
                    }
                }
            }
        }

        SheetView add2(SheetView view) {
            // Views are stored at their book view's index, so adding replaces any view already in
            // that slot.
            views.growAndSetObject(view.getBookView().getIndex(), view);
            return view;
        }

        void remove(SheetView view) {
            views.setObject(view.getBookView().getIndex(), null);
        }

        SheetView get2(int i) {
            return (SheetView)(views.getObject(i));
        }

        SheetView getFirst() {
            return get2(0);
        }

        int count() {
            return views.getSize();
        }

        /**
         * Every collection starts with a view for the default book view.
         */
        SheetViewInfoCollection() {
            add2(new SheetView(Sheet.this, m_book.defaultBookView));
        }
    }



    public static class CheckAnchorVisitor {
        protected boolean checkAnchor(RangeAnchor n_, RangeAnchor.Params p_) throws ShiftException {
            // Anchors lying wholly inside the range pass unchecked. Partly covered anchors are
            // checked and may throw ShiftException.
            if (!n_.isContainedBy(p_.getRow1(), p_.getCol1(),
                                  p_.getRow2(), p_.getCol2())) {
                n_.checkPartialChange(p_);
            }
            return true;
        }
    }

    public static class Array extends CellArrayBase {
        private Sheet sheets[];

        @Override
        public CellCopyable newInstance(CloneContext ctxt) {
            return new Array();
        }

        void reorder(int order[]) {
            Sheet sorted[] = new Sheet[sheets.length];
            // the high bit of each entry is ignored
            for (int i = 0; i < order.length; i++)
                sorted[order[i] & 0x7fffffff] = sheets[i];
            System.arraycopy(sorted, 0, sheets, 0, sheets.length);
        }

        @Override
        protected void setItems(Object items[]) {
            super.setItems(items);
            // sheets refers to the same array as the base storage, so get() can index it directly.
            sheets = (Sheet[])((Sheet[])items);
        }

        public Sheet get(int sheetIndex) {
            return sheets[sheetIndex];
        }

        public Array() {
            super(Sheet.class, new CustomStrategy());
        }

        public static class CustomStrategy extends CopyStrategies.ArrayStrategy {
            @Override
            public void deepNewInstance(Object src[], Object dst[], int size, ItemInfo itemInfo, int ndim, CloneContext ctxt) {
                Sheet bplSrc[] = (Sheet[])src;
                Sheet bplDst[] = (Sheet[])dst;
                // Under undo every slot is cloned fresh. Otherwise null sources stay null, a
                // destination that is already the source's copy is left alone, and a destination
                // of the same class is refilled in place instead of replaced.
                if (ctxt != null && ctxt.isUndo()) {
                    for (int i = 0; i < size; i++)
                        dst[i] = Cloner.newInstance(bplSrc[i], ctxt);
                } else {
                    for (int i = 0; i < size; i++) {
                        Sheet srcSheet = bplSrc[i];
                        if (srcSheet == null) {
                            bplDst[i] = null;
                        }
                        else {
                            Sheet dstSheet = bplDst[i];
                            if (dstSheet != srcSheet.getDstCopy(ctxt)) {
                                if (dstSheet == null || dstSheet.getClass() != srcSheet.getClass()) {
                                    dstSheet = bplDst[i] = (Sheet)srcSheet.newInstance(ctxt);
                                } else {
                                    srcSheet.copyInto(dstSheet, ctxt, false);
                                    dstSheet.copyInfoFrom(srcSheet, ctxt);
                                }
                                // sheetIndex is reset to the array slot so it matches the sheet's
                                // position after reuse or replacement.
                                dstSheet.sheetIndex = i;
                            }
                        }
                    }
                }
            }
        }
    }
}
