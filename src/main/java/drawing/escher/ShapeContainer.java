/*
 * Keeps one drawing's shapes in a root group shape and acts as the client of a handle factory
 * obtained from its drawing group. The methods that create shapes first ask the drawing client
 * whether new shapes are allowed, then build the shape, initialise its properties, append it to
 * the root group and invalidate the drawing group's layout. Lookups and counts delegate to the
 * root group. Copying runs in stages: the copy constructor copies the group and factory,
 * setDstCopyFrom links them while registering, and copyStateFrom copies the client and root group.
 * Regroup items record chains of id changes, and the inner API class wraps lookups so that a
 * missing shape throws ObjectException.
 */
package drawing.escher;

import core.BorrowingClient;
import core.CellCloneable;
import core.CellCopyable;
import core.CellState;
import core.CopyableBase;
import core.LoadContext;

import R.AnchoredObject;
import R.CopyUtil;

import app.gfx.Rect;

import model.FormEditor;

import com.mirafen.CellException;

import java.io.InputStream;

public class ShapeContainer extends CopyableBase implements HandleFactory.Client {
  /**
   * Built on first use by getAPI through the overridable createApi.
   */
  private API api;
  /**
   * When set, isTransient answers true without looking at the shapes.
   */
  boolean transientFlag = false;

  /**
   * Kept in insertion order; addRegroupItem derives each new id from the last element, and
   * getRegroupItem follows id chains forward through this order.
   */
  private final core.CellArrayBase regroupItems =
            new core.CellArrayBase(RegroupItem.class);

  /**
   * Every shape count, index and lookup delegates to this group. The loading constructor leaves it
   * unset until setPatriarchGroup supplies it.
   */
  private GroupShape patriarchGroup;
  public final DrawingGroup m_dgg;
  /**
   * Made by the drawing group with this container as its client; lookupSpid compares handles'
   * factories with it to pick this container's handles out of the group-wide list.
   */
  private final HandleFactory handleFactory;
  private DrawingClient client;

  /**
   * A new drawing starts with an empty root group that has no parent.
   */
  public ShapeContainer(DrawingClient client, DrawingGroup m_dgg) {
    this.m_dgg = m_dgg;
    this.handleFactory = m_dgg.createHandleFactory(this);
    this.client = client;
    this.patriarchGroup = new GroupShape(this, null);
    }

  /**
   * Loading path: the factory is rebuilt from clonedKey and the load context, and the root group
   * arrives later through setPatriarchGroup.
   */
  public ShapeContainer(DrawingClient client, DrawingGroup m_dgg,
          int clonedKey, LoadContext context) {
    this.m_dgg = m_dgg;
    this.handleFactory = m_dgg.createHandleFactory(this, clonedKey, context);
    this.client = client;
    }

  /**
   * Client and root group are not copied here; copyStateFrom fills them in a later stage.
   */
  protected ShapeContainer(ShapeContainer src, core.CloneContext context) {
    super(src, context);
    this.m_dgg = src.m_dgg.getDstCopy(context);
    this.handleFactory = src.handleFactory.makeDstCopyForClient(
            this, context);
    }

  void setPatriarchGroup(GroupShape patriarchGroup, LoadContext context) {
    this.patriarchGroup = patriarchGroup;
    }

  @Override
  protected core.CellCopyable makeDstCopy(core.CloneContext context) {
    return new ShapeContainer(this, context);
    }

  @Override
  public final BorrowingClient getBorrowingClient() {
    return client;
    }

  @Override
  protected CellCloneable cloneAndRegister(core.CloneContext context) {
    ShapeContainer copy = (ShapeContainer)this.clone(context);
    // The copy is added to the drawing group copy so that group's drawing list includes it.
    copy.m_dgg.addDrawing(copy);
    return copy;
    }

  @Override
  protected void setDstCopyFrom(BorrowingClient srcClone,
          core.CloneContext context, boolean registrationStage) {
    super.setDstCopyFrom(srcClone, context, registrationStage);
    // Group and factory are linked to their sources only in the registration stage; the other
    // stage just runs the superclass step.
    if (registrationStage) {
      ShapeContainer src = (ShapeContainer)srcClone;
      this.m_dgg.setDstCopy(src.m_dgg, context);
      this.handleFactory.setDstCopy(src.handleFactory, context);
      }
    }

  @Override
  protected void copyStateFrom(CellState clone_, core.CloneContext context) {
    super.copyStateFrom(clone_, context);
    ShapeContainer src = (ShapeContainer)clone_;
    // The client is swapped for its copy from the same clone context, so the copy never points at
    // the source's client.
    client = (DrawingClient)src.client.getDstCopy(context);
    patriarchGroup = (GroupShape)CopyUtil.clone(src.patriarchGroup, context);
    }

  protected API createApi() {
    return new API();
    }

  public void addShape(ShapeImpl shape) {
    // Passing the current count as the position appends the shape after all existing ones.
    addShape(shape, getShapeCount());
    }

  public void addShape(ShapeImpl shape, int pos) {
    patriarchGroup.addShape(shape, pos);
    }

  public ShapeImpl addAutoShape(short type, ClientAnchor data)
            throws core.NotAllowedException {
    // Throws NotAllowedException before any shape is built, so a refused call changes nothing.
    getClient().checkAllowNewShapes();

    AutoShape newShape = new AutoShape(this, data, type);
    newShape.initProperties();

    addShape(newShape);
    invalidateObjLayout();

    return newShape;
    }

  public ShapeImpl addFormControl(FormEditor editor,
            ClientAnchor data) throws core.NotAllowedException {
    getClient().checkAllowNewShapes();

    FormControl newShape = editor.createFormControl(data);
    newShape.initProperties();

    addShape(newShape);
    invalidateObjLayout();

    return newShape;
    }

  public ShapeImpl addOldPicture(ClientAnchor data)
            throws core.NotAllowedException {
    getClient().checkAllowNewShapes();

    PictureShape newShape = new PictureShape(this, data);

    // Legacy pictures get an empty descriptor instead of image bytes.
    final ImageDescriptor imgDescr = new ImageDescriptor(null, false);
    newShape.setImageDescriptor(imgDescr);
    newShape.initProperties();

    addShape(newShape);
    invalidateObjLayout();

    return newShape;
    }

  public ShapeImpl addPicture(byte[] rawData,
            ClientAnchor data) throws core.NotAllowedException, core.ObjectException {
    getClient().checkAllowNewShapes();

    // An anchor with no extent takes the picture's own size from its top left corner, a pixel
    // being 9525 EMUs (1/96 inch).
    app.gfx.SizeD size = new app.gfx.SizeD();
    getClient().getSizeEMUs(data, size);
    // Sizing from the image runs only when both extents are zero and bytes are present; an
    // unreadable or unrecognised image leaves the anchor unchanged.
    if (size.cx == 0 && size.cy == 0 && rawData != null) {
      try {
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(rawData));
        if (image != null) {
          // Example: a 200 by 100 pixel image sets the anchor to 1,905,000 by 952,500 EMUs.
          getClient().setSizeEMUs(data, image.getWidth() * 9525L, image.getHeight() * 9525L);
          }
        } catch (java.io.IOException ex) {}
      }

    PictureShape newShape = new PictureShape(this, data);
    newShape.setImageData(rawData);
    newShape.initProperties();

    addShape(newShape);
    invalidateObjLayout();
    return newShape;
    }

  public ShapeImpl addPicture(InputStream pictureFile,
            ClientAnchor data) throws core.NotAllowedException, core.ObjectException {
    getClient().checkAllowNewShapes();
    byte[] rawData = readStreamBytes(pictureFile);
    // Null from a non-null stream means the read failed, so ObjectException is thrown. A null
    // stream passes null bytes on, which skips the sizing step.
    if (rawData == null && pictureFile != null) {
      throw new core.ObjectException();
      }
    return addPicture(rawData, data);
    }

  /**
   * Reads the stream to its end. Any exception, including a null stream, yields null. An empty
   * stream yields an empty array.
   */
  static byte[] readStreamBytes(InputStream pictureFile) {
    byte[] rawData = null;
    try {
      rawData = pictureFile.readAllBytes();
      } catch (Exception ex) {}
    return rawData;
    }

  public boolean hasRegroupItems() {
    return regroupItems.getSize() > 0;
    }

  public void deleteShape(ShapeImpl shape) throws core.ObjectException {
    // The shape is invalidated, flagged and reported to the client first;
    // findShapeIndexWithException then locates it in the root group, throwing ObjectException if
    // it is not there.
    markShapeDeleted(shape, true);
    patriarchGroup.m_shapes.delete(findShapeIndexWithException(shape), 1);

    invalidateObjLayout();
    setModified();
    }

  public ShapeImpl findShape(ShapeHandle properties) {
    // Scans from the last index down, so the match with the highest index wins; handles are
    // compared by identity.
    for (int i = getShapeCount(); i-- > 0;) {
      ShapeImpl shapeImpl = getShapeImpl(i);
      if (properties == shapeImpl.properties) {
        return shapeImpl;
        }
      }
    return null;
    }

  public ShapeImpl findShape(int id) {
    for (int i = getShapeCount(); i-- > 0;) {
      ShapeImpl shapeImpl = getShapeImpl(i);
      if (id == shapeImpl.properties.getId()) {
        return shapeImpl;
        }
      }
    return null;
    }

  public ShapeImpl findShape(String name) {
    for (int i = getShapeCount(); i-- > 0;) {
      ShapeImpl shapeImpl = getShapeImpl(i);
      // A null name throws NullPointerException from equals; the API wrapper turns that into
      // ObjectException.
      if (name.equals(shapeImpl.getName(null).toString())) {
        return shapeImpl;
        }
      }
    return null;
    }

  public ShapeRange findShapes(int[] ids) {
    final ShapeRange shapesSet =
            new ShapeRange(this);
    for (int i = 0; i < ids.length; ++i) {
      // An unknown id makes findShape return null, and that null is passed to the range as is.
      shapesSet.add(findShape(ids[i]));
      }
    return shapesSet;
    }

  public ShapeRange getAllShapes() {
    final ShapeRange shapesSet =
            new ShapeRange(this);
    // Adds shapes in reverse index order.
    for (int i = getShapeCount(); i-- > 0;) {
      shapesSet.add(getShapeImpl(i));
      }
    return shapesSet;
    }

  public final DrawingApi getAPI() {
    if (api == null) {
      this.api = createApi();
      }
    return api;
    }

  public DrawingClient getClient() {
    return client;
    }

  public GroupShape getPatriarchGroupShape() {
    return patriarchGroup;
    }

  public ShapeApi getShape(int n) {
    return patriarchGroup.getShape(n);
    }

  public int getShapeCount() {
    return patriarchGroup.getShapeCount();
    }

  public int getZOrderPosition(ShapeImpl shape) throws CellException {
    return patriarchGroup.getZOrderPosition(shape);
    }

  void markShapeDeleted(ShapeImpl shape, boolean fireEnents) {
    shape.invalidate();
    // Client notification is optional, so callers can mark a shape deleted without firing the
    // delete event.
    shape.deleted = true;
    if (fireEnents) {
      getClient().onDeleteShape(shape);
      }
    }

  @Override
  protected void updateGroupState() {
    // Unregisters this drawing from its group if it is registered, then marks the client modified
    // either way.
    if (m_dgg.containsDrawing(this)) {
      m_dgg.removeDrawing(this);
      }
    setModified();
    }

  public int findShapeIndexWithException(ShapeImpl shape) throws core.ObjectException {
    return patriarchGroup.findShapeIndexWithException(shape);
    }

  public void getLock() {
    m_dgg.getLock();
    }

  public ShapeImpl getShapeImpl(int n) {
    return patriarchGroup.getShapeImpl(n);
    }

  public void releaseLock() {
    m_dgg.releaseLock();
    }

  public void setModified() {
    getClient().setModified();
    }

  public short addRegroupItem(short regroupId) {
    // The new id is one more than the last item's m_fridNew, or 1 for an empty list. Example: a
    // last m_fridNew of 4 yields 5, which is stored and returned. The short cast wraps past 32767.
    short xRegroupIdMax = 1;
    if (regroupItems.getSize() > 0) {
      xRegroupIdMax =
              (short)(((RegroupItem)regroupItems
              .getObject(regroupItems.getSize() - 1))
              .m_fridNew + 1);
      }

    regroupItems.add(new RegroupItem(xRegroupIdMax, regroupId));
    return xRegroupIdMax;
    }

  public RegroupItem getRegroupItem(int fridXA) {
    // Zero selects the most recently added item.
    if (fridXA == 0) {
      return (RegroupItem)regroupItems.getObject(regroupItems.getSize() - 1);
      }

    RegroupItem regroupItem = null;
    // First pass: the first item whose m_fridNew equals the requested id.
    for (int iItem = 0; iItem < regroupItems.getSize(); ++iItem) {
      RegroupItem ri =
              (RegroupItem)regroupItems.getObject(iItem);
      if (ri.m_fridNew == fridXA) {
        regroupItem = ri;
        break;
        }
      }

    int fridX = fridXA;
    // Second pass follows the chain forward. Example: items (new 3, old 1) then (new 5, old 3):
    // asking for 1 matches the first, moves the id to 3, then matches the second, so the second
    // item is returned. Null if neither pass matches.
    for (int iItem = 0; iItem < regroupItems.getSize(); ++iItem) {
      RegroupItem ri =
              (RegroupItem)regroupItems.getObject(iItem);
      if (ri.m_fridOld == fridX) {
        fridX = ri.m_fridNew;
        regroupItem = ri;
        }
      }

    return regroupItem;
    }

  public core.CellArrayBase getRegroupItems() {
    return regroupItems;
    }

  public void removeRegroupItem(RegroupItem newRegroupItem) {
    regroupItems.remove(newRegroupItem);
    }

  void attachRegroupItem(RegroupItem newRegroupItem, LoadContext context) {
    regroupItems.add(newRegroupItem);
    }

  public void setRefCounts() {
    patriarchGroup.setRefCounts(m_dgg);
    }

  public void invalidateObjLayout() {
    m_dgg.invalidateLayout();
    }

  public void setTransient(boolean transientFlag) {
    this.transientFlag = transientFlag;
    }

  public boolean isTransient() {
    // With the flag clear, the answer is true only if every shape is transient; an empty container
    // counts as transient.
    if (transientFlag) {
      return true;
      }
    for (int iShape = 0; iShape < getShapeCount(); ++iShape) {
      ShapeImpl shape = getShapeImpl(iShape);
      if (!shape.isTransient()) {
        return false;
        }
      }
    return true;
    }

  public void convertShapeOffsetsFromEmus(
            AnchoredObject anchor, Rect bbox) {
    // Offsets need no conversion in this container.
    }

  public void convertShapeOffsetsToEmus(
            AnchoredObject anchor, Rect bbox) {
    // Offsets need no conversion in this container.
    }

  /**
   * Handle creation is delegated to the drawing group, bound to this container's factory.
   */
  ShapeHandle createShapeHandle(int clonedKey, LoadContext context)
            throws Exception {
    return m_dgg.createShapeHandle(
            handleFactory, clonedKey, context);
    }

  /**
   * The handle of the shape that a file being loaded gives the id spid.
   */
  ShapeHandle lookupSpid(int spid, LoadContext context) {
    // The group's handle list is shared by all of its drawings, so the factory check restricts
    // matches to this container. The first match is returned; null if none.
    for (int i = 0; i < m_dgg.m_handles.getSize(); i++) {
      ShapeHandle handle = (ShapeHandle)m_dgg.m_handles.getObject(i);
      if (handle.getId() == spid && handle.getFactory() == handleFactory) {
        return handle;
        }
      }
    return null;
    }

  public HandleFactory getHandleFactory() {
    return handleFactory;
    }

  public class API implements DrawingApi {
    /**
     * The shape type becomes its numeric value, and the public anchor is converted by the client
     * before the shape is created.
     */
    public ShapeApi addShape(ShapeType shapeType,
              Anchor clientAnchor)
              throws core.NotAllowedException {
      return addAutoShape(shapeType.getValue(),
              getClient().getClientAnchor(null, clientAnchor))
              .getAPI();
      }

    public ShapeApi addPicture(
              byte[] rawData, Anchor clientAnchor)
              throws core.NotAllowedException, core.ObjectException {
      return ShapeContainer.this.addPicture(rawData,
              getClient().getClientAnchor(null, clientAnchor))
              .getAPI();
      }

    public ShapeApi addPicture(
              InputStream pictureFile, Anchor clientAnchor)
              throws core.NotAllowedException, core.ObjectException {
      return ShapeContainer.this.addPicture(pictureFile,
              getClient().getClientAnchor(null, clientAnchor))
              .getAPI();
      }

    public ShapeApi findShape(int id) throws core.ObjectException {
      final ShapeImpl shape = ShapeContainer.this.findShape(id);
      if (shape == null) {
        throw new core.ObjectException();
        }
      return shape.getAPI();
      }

    public ShapeApi findShape(String name) throws core.ObjectException {
      // Any exception raised during lookup, including the NullPointerException from a null name,
      // is reported as ObjectException.
      try {
        final ShapeImpl shape = ShapeContainer.this.findShape(name);
        if (shape == null) {
          throw new core.ObjectException();
          }
        return shape.getAPI();
        } catch (Exception ex) {
        throw new core.ObjectException();
        }
      }

    public ShapeRangeApi findShapes(int[] ids) throws core.ObjectException {
      final ShapeRange shapesSet =
              new ShapeRange(ShapeContainer.this);
      // Unlike the outer findShapes, an unknown id throws instead of adding null to the range.
      for (int i = 0; i < ids.length; ++i) {
        final ShapeImpl shape = ShapeContainer.this.findShape(ids[i]);
        if (shape == null) {
          throw new core.ObjectException();
          }
        shapesSet.add(shape);
        }
      return shapesSet.getAPI();
      }

    public ShapeRangeApi getAllShapes() {
      return ShapeContainer.this.getAllShapes().getAPI();
      }

    public ShapeApi getShape(int n) {
      // Checks the index range here so a bad index fails with IndexOutOfBoundsException before
      // reaching the root group.
      if (n < 0 || n >= getShapeCount()) {
        throw new IndexOutOfBoundsException();
        }
      return ShapeContainer.this.getShape(n);
      }

    public int getShapeCount() {
      return ShapeContainer.this.getShapeCount();
      }
    }
}
