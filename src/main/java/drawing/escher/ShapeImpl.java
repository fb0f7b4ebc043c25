package drawing.escher;

import core.ShapeAnchor;
import R.BookContext;

import core.Copyable;
import core.CopyableBase;
import core.CloneContext;
import base.GroupLocal;
import core.LoadContext;
import core.LocaleSettings;
import core.NotAllowedException;
import core.TextRun;

import app.gfx.FontIndex;
import R.LayoutInfo;
import app.gfx.Rect;
import app.gfx.SizeD;

import client.CalcFormula;
import R.ClientData;
import spreadsheet.ClientTextbox;

import com.mirafen.CellException;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class  ShapeImpl extends ShapeBase 
    implements ShapeObject
{

    public short m_eType;
    public short m_eShape = -1;
    public boolean m_bFlipH = false;
    public boolean m_bFlipV = false;
    Rect bounds = new Rect( 0, 0, 21600, 21600 );
    LayoutInfo layoutInfo;

    private ClientAnchor clientAnchor;
    private Rect childAnchor;

    public ClientData m_cd;
    public ClientTextbox m_ct;
    final ShapeHandle properties;
    public final ShapeContainer m_dg;

    private static final ReferenceQueueFactory referenceQueueFactory = new ReferenceQueueFactory();

    private static class ReferenceQueueFactory extends GroupLocal
    {
        @Override
        protected Object initialValue( LocaleSettings group )
        {
            return new ReferenceQueue<>();
        }
    }

    /**
     * Keeps track of all weak references
     */
    private WeakShapeViewRef viewRefs = null;

    boolean pendingAdd = false;
    boolean deleted = false;
    boolean transientShape;
    public boolean m_visible;
    private API api;
    private CalcFormula linkedCalcFormula;
    private byte[] linkedFormulaBuffer;
    private GroupShape parentGroup;


    protected ShapeImpl(ShapeImpl shape, CloneContext copyInfo )
    {

        // The copy constructor clones client data and textbox as new instances and maps references
        // to the drawing, properties and parent group onto their counterparts in the copy.
        // Visibility always starts as true here. copyFields then overwrites it from the source.
        super(shape, copyInfo);

        transientShape = shape.transientShape;
        m_dg = (ShapeContainer)ShapeUtil.getDstCopy( shape.m_dg, copyInfo );
        m_cd = (ClientData)ShapeUtil.newInstance( shape.m_cd, copyInfo );
        m_ct = (ClientTextbox)ShapeUtil.newInstance( shape.m_ct, copyInfo );
        properties = (ShapeHandle)ShapeUtil.getDstCopy( shape.properties, copyInfo );

        parentGroup = (GroupShape)ShapeUtil.getDstCopy( shape.parentGroup, copyInfo );

        m_visible = true;
    }


    ShapeImpl( ShapeContainer drawing, short type )
    {
        this( drawing, type, false );
    }


    ShapeImpl( ShapeContainer drawing, short type, boolean transientShape )
    {
        // With no group given, the shape is parented to the drawing's patriarch group.
        this( drawing, drawing.getPatriarchGroupShape(), type, transientShape );
    }


    protected ShapeImpl( ShapeContainer drawing, ClientAnchor clientAnchor, short type )
    {
        this( drawing, clientAnchor, type, false );
    }


    ShapeImpl( ShapeContainer drawing, ClientAnchor clientAnchor, short type, boolean transientShape )
    {
        this( drawing, type, transientShape );
        // The anchor is cloned, so the caller's instance never becomes this shape's anchor.
        initClientAnchor( (ClientAnchor)clientAnchor.clone( null ) );
    }


    ShapeImpl( ShapeContainer drawing, GroupShape group, short type )
    {
        this( drawing, group, type, false );
    }


    ShapeImpl( ShapeContainer drawing, ShapeHandle array, GroupShape group, short type )
    {
        this( drawing, array, group, type, false );
    }


    ShapeImpl( ShapeContainer drawing, int id, GroupShape group, short type, LoadContext context ) throws Exception
    {
        // Loading path: the handle is created for an existing id, and a failure propagates as the
        // declared exception.
        this( drawing, drawing.createShapeHandle( id, context ), group, type, false );
    }


    ShapeImpl( ShapeContainer drawing, GroupShape group, short type, boolean transientShape )
    {
        this( drawing, drawing.getHandleFactory().createHandle(), group, type, transientShape );
    }


    /**
     * All other constructors end here. The handle supplied by the caller becomes the properties
     * that getID reads.
     */
    ShapeImpl( ShapeContainer drawing, ShapeHandle array, GroupShape group, short type, boolean transientShape )
    {
        this.transientShape = transientShape;
        this.m_dg = drawing;
        properties = array;
        m_eType = type;
        parentGroup = group;
        m_visible = true;
    }

    @Override
    protected Copyable copy( CloneContext copyInfo )
    {
        return new ShapeImpl( this, copyInfo );
    }


    /**
     * Client data and textbox are cloned here again. The parent group is remapped after
     * super.copyFields.
     */
    @Override
    protected void copyFields( CopyableBase obj, CloneContext copyInfo )
    {

        ShapeImpl shape = (ShapeImpl)obj;

        m_cd = (ClientData)ShapeUtil.makeClone( shape.m_cd, copyInfo );
        m_ct = (ClientTextbox)ShapeUtil.makeClone( shape.m_ct, copyInfo );
        m_eType = shape.m_eType;
        m_eShape = shape.m_eShape;
        m_bFlipH = shape.m_bFlipH;
        m_bFlipV = shape.m_bFlipV;
        // Copies into the existing bounds Rect instead of sharing the source's instance.
        bounds.copy( shape.bounds );
        clientAnchor = (ClientAnchor)ShapeUtil.clone( shape.clientAnchor, copyInfo );
        childAnchor = (Rect)ShapeUtil.clone( shape.childAnchor, copyInfo );
        super.copyFields( obj, copyInfo );
        parentGroup = (GroupShape)ShapeUtil.getDstCopy( shape.parentGroup, copyInfo );

        m_visible = shape.m_visible;
    }

    public void sharedCopy( ShapeImpl shape, CloneContext copyInfo )
    {
        copyFields( shape, copyInfo );
    }

    void flagAddShape()
    {
        // A shared copy records the pending add on its origin, so the flag lives on one instance
        // per shared group.
        if ( getSharedOrigin() == null )
        {
            pendingAdd = true;
        }
        else
        {
            ( (ShapeImpl)getSharedOrigin() ).pendingAdd = true;
        }
    }

    void finishAdd()
    {
        if ( pendingAdd )
        {
            pendingAdd = false;
            deleted = false;
        }
    }

    /**
     * A shape still pending add only drops the pending flag. An established shape is invalidated
     * first, while its views are still reachable, and then marked deleted.
     */
    void markRemoved()
    {
        if ( pendingAdd )
        {
            pendingAdd = false;
        }
        else
        {
            invalidate();
            deleted = true;
        }
    }

    public void bringForward()
        throws NotAllowedException, CellException
    {
        parentGroup.bringForward( this );
    }

    public void bringToFront()
        throws NotAllowedException, CellException
    {
        parentGroup.bringToFront( this );
    }

    protected ShapeImpl.API createApi()
    {
        return new ShapeImpl.API();
    }

    public void delete()
        throws NotAllowedException, CellException
    {

        // Permission is checked before deleting. deleteNoCheck skips this step.
        m_dg.getClient().checkAllowChanges( this );

        m_dg.deleteShape( this );
    }

    /**
     * Deletes this shape without checking whether changes are allowed
     */
    public void deleteNoCheck()
        throws CellException
    {
        m_dg.deleteShape( this );
    }

    public void flipHorizontal()
        throws NotAllowedException
    {
        m_dg.getClient().checkAllowChanges( this );
        // Invalidate runs while the old orientation is still set. The layout is invalidated only
        // after the flag flips.
        invalidate();

        m_bFlipH = !m_bFlipH;

        invalidateObjLayout();
    }

    public void flipVertical()
        throws NotAllowedException
    {
        m_dg.getClient().checkAllowChanges( this );
        invalidate();

        m_bFlipV = !m_bFlipV;

        invalidateObjLayout();
    }

    /**
     * Works only for wrappers built by createApi. Any other ShapeApi fails the cast.
     */
    public static ShapeImpl fromShape( ShapeApi shape )
    {

        return ( (ShapeImpl.API)shape ).getShapeImpl();
    }

    /**
     * Given this internal shape implementation, returns its API wrapper class.
     */
    public ShapeApi getAPI()
    {
        // Created lazily and cached, so every caller receives the same wrapper for this shape.
        if( api == null )
        {
            api = createApi();
        }

        return api;
    }

    public short getAutoShapeType()
    {
        return m_eShape;
    }

    public Rect getChildAnchorReadOnly()
    {
        return childAnchor;
    }

    public ClientAnchor getClientAnchor()
    {

        return getClientAnchor( true );
    }

    /**
     * When userMove is true, the client is told that placement is starting before the anchor is
     * handed out. The caller is expected to pair this with releaseClientAnchor.
     */
    public ClientAnchor getClientAnchor( boolean userMove )
    {

        if ( userMove )
        {
            m_dg.getClient().onPlacingShape( this );
        }

        return clientAnchor;
    }

    public ClientAnchor getClientAnchorReadOnly()
    {
        return clientAnchor;
    }

    public ClientData getClientData()
    {
        return m_cd;
    }

    public int getID()
    {
        return properties.getId();
    }

    public TextRun getName( TextRun buffer )
    {

        // An empty stored name is replaced by getDefaultName(), which is the empty string in this
        // class.
        buffer = getString( (short)896, buffer );

        if ( buffer.getLength() == 0 )
        {
            buffer.append( getDefaultName() );
        }

        return buffer;
    }

    protected String getDefaultName()
    {
        return "";
    }

    /**
     * Compute the position of this shape within its drawing group.
     */
    protected int getGroupIndex()
    {
        return m_dg.m_dgg.indexOf( this );
    }


    protected LocaleSettings getGroup()
    {
        return getDrawingGroup().getGroup();
    }


    protected DrawingGroup getDrawingGroup()
    {
        return m_dg.m_dgg;
    }


    public void setName( String name )
    {
        putString( (short)896, name );
    }

    /**
     * Gets the default size of this shape from its anchor, in EMUs. Note that
     * <ul>
     * <li> 1 inch = 914400 EMUs,
     * <li> 1 centimeter =360000 EMUs,
     * <li> 1 point = 12700 EMUs,
     * <li> 1 twip = 635 EMUs,
     * <li> 1 pixel = 9525 EMUs
     * </ul>
     */
    public void getOriginalSizeEMUs( SizeD size )
    {
        m_dg.getClient().getSizeEMUs( clientAnchor, size );
    }

    public GroupShape getParentGroupShape()
    {
        return parentGroup;
    }

    public short getType()
    {
        return m_eType;
    }

    public int getZOrderPosition()
        throws CellException
    {
        return m_dg.getZOrderPosition( this );
    }

    /**
     * @param anchor
     */
    public void initClientAnchor( ClientAnchor anchor )
    {
        clientAnchor = anchor;
    }

    public void initChildAnchor( Rect rect )
    {
        childAnchor = rect;
    }


    @Override
    public void invalidate()
    {
        super.invalidate();

        for ( WeakShapeViewRef shapeViewRefs = getViewRefs(); shapeViewRefs != null; shapeViewRefs = shapeViewRefs.getNextRef() )
        {
            ShapeView view = shapeViewRefs.getView();
            if ( view != null )
            {
                view.invalidate();
            }
        }
    }

    public void invalidateObjLayout()
    {
        for ( WeakShapeViewRef shapeViewRefs = getViewRefs(); shapeViewRefs != null; shapeViewRefs = shapeViewRefs.getNextRef() )
        {
            ShapeView view = shapeViewRefs.getView();
            if ( view != null )
            {
                view.invalidateView();
            }
        }

        m_dg.invalidateObjLayout();
    }

    /**
     * Finds out whether we are allowed to modify this object.
     */
    public boolean isAllowChanges()
    {
        // Any Throwable from the client check counts as "not allowed". The reason is discarded.
        try
        {
            m_dg.getClient().checkAllowChanges( this );
        }
        catch( Throwable T )
        {
            return false;
        }

        return true;
    }

    /**
     * Determines whether the current object is allowed to change types.
     *
     * @return True if we are are allowed to change this shape type
     */
    public boolean isAllowChangeType()
    {
        // Only type 1 shapes with auto shape 0, 1 or 3 may change type. Every other combination
        // returns false.
        if ( m_eType == 1 )
        {
            switch ( m_eShape )
            {
                case 0:
                case 1:
                case 3:
                    return true;
            }
        }

        return false;
    }

    /**
     * Finds out whether we are allowed to select this object.
     */
    public boolean isAllowSelection()
    {
        try
        {
            // Selection is checked with mode 0. Any Throwable counts as refusal.
            m_dg.getClient().checkAllowSelection( this, (short)0 );
        }
        catch( Throwable T )
        {
            return false;
        }

        return true;
    }

    /**
     * Determines whether the current object is allowed to be moved and resized.
     *
     * @return True when the transform lock property is not set
     */
    public boolean isAllowTransform()
    {
        return !getBool( (short)119 );
    }

    /**
     * Determines whether the current object is allowed to contain text.
     *
     * @return True if we are allowed to add text to the current object.
     */
    public boolean isAllowText()
    {
        return false;
    }

    /**
     * True when this is a group.
     */
    public boolean isGroup()
    {
        return m_eType == 4;
    }

    /**
     * True when the shape is a patriach group.
     */
    public boolean isPatriarchGroup()
    {
        // The patriarch is recognized only by having no parent group, so a shape whose parent was
        // never set also counts as a patriarch.
        return getParentGroupShape() == null;
    }

    /**
     * True when this is a root shape or it's parent is a root shape.
     */
    public boolean isTopLevel()
    {
        // See if this is a top level shape -- a direct child of the
        // patriarch group. It is, if it's the patriarch group or its
        // parent is.
        return isPatriarchGroup() || parentGroup.isPatriarchGroup();
    }

    public boolean hasAnchor()
    {
        return ( clientAnchor != null ) || ( childAnchor != null );
    }

    public boolean hasClientTextbox()
    {
        return m_ct != null;
    }

    public String getText()
    {
        return hasClientTextbox() ? m_ct.getText() : null;
    }

    /**
     * @param parentGroup
     */
    public void setParentGroupShape( GroupShape parentGroup )
    {
        this.parentGroup = parentGroup;
    }

    /**
     * Sets the shape's text.  Shapes that do not allow text simply ignore
     * this.  Otherwise a client textbox is created if needed and its text
     * is set.
     * 
     * @param text
     */
    public void setText( String text )
    {
        // Text is ignored whenever isAllowText is false, which is always the case in this class.
        if ( isAllowText() )
        {
            createClientTextbox();
            m_ct.setText( text );
            invalidateObjLayout();
        }
    }

    public void createClientTextbox()
    {
        // A textbox is created only once. Creating it also sets property 139 to 2.
        if ( !hasClientTextbox() )
        {
            m_ct = m_dg.getClient().createClientTextbox();
            putInt( (short)139, 2 );
        }
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    public boolean isHorizontalFlip()
    {
        return m_bFlipH;
    }

    public boolean isVerticalFlip()
    {
        return m_bFlipV;
    }

    /**
     * This shape may be removed.
     */
    public boolean isTransient()
    {
        return transientShape;
    }

    /**
     * Set whether this shape can be removed or not.
     */
    public void setTransient( boolean transientFlag )
    {
        transientShape = transientFlag;
    }

    /**
     * A shape is selected in hit testing if it has a textbox or one of the fill flags set.
     */
    public boolean isHitTestAsFilled()
    {

        // This is the same as hasClientTextbox() || getBool(443) || getBool(447).
        return !( !hasClientTextbox() && !getBool( (short)443 ) && !getBool( (short)447 ) );
    }

    public short pickSelectionType( short myType, short partnerType, boolean hasText )
    {

        // A missing partner type (0) takes myType only when myType is 1. Otherwise the partner
        // type is returned unchanged.
        if ( partnerType == 0 && myType == 1 )
        {
            partnerType = myType;
        }

        return partnerType;
    }

    public void releaseClientAnchor()
    {
        releaseClientAnchor( true );
    }

    /**
     * Calls onPlacedShape only when updateCell is true. It pairs with getClientAnchor(true).
     */
    public void releaseClientAnchor( boolean updateCell )
    {

        if ( updateCell )
        {
            m_dg.getClient().onPlacedShape( this );
        }
    }

    public GroupShape regroupShapes( BookContext bc )
        throws NotAllowedException, RegroupException, CellException
    {

        GroupShape _group = null;
        int first;
        // Read once so the nested-group check below compares against the value before any
        // regrouping.
        int oldID = getRegroupID();
        RegroupItem rgItem = m_dg.getRegroupItem( oldID );

        _group = new GroupShape( m_dg );
        //find the first shape to remove
        first = m_dg.getShapeCount();

        // Matching shapes are removed from the patriarch's list while iterating. The i-- keeps the
        // index on the element that slid into the removed slot, and the loop bound re-reads the
        // shrinking count. With shapes A, B(match), C, B is removed at 1, i returns to 0 and then
        // 1, so C is checked next.
        for ( int i = 0; i < m_dg.getShapeCount(); i++ )
        {

            ShapeImpl shape = m_dg.getShapeImpl( i );

            if ( rgItem.m_fridNew == shape.getRegroupID() )
            {
                first = i;
                m_dg.getPatriarchGroupShape().m_shapes.delete( i--, 1 );

                _group.addShape( shape, bc );
            }
        }

        // No shape carried the new regroup id, so nothing is grouped and the regroup item stays
        // registered.
        if ( _group.getShapeCount() == 0 )
        {
            throw new RegroupException( RegroupException.eRegroupUnavailable );
        }

        //add new group container
        m_dg.addShape( _group, first );

        //remove resolved regroup item
        m_dg.removeRegroupItem( rgItem );

        // Only a positive old id is restored onto the rebuilt group.
        if ( rgItem.m_fridOld > 0 )
        {
            _group.setRegroupID( rgItem.m_fridOld );
        }

        //add also the nested groups
        if ( oldID > 0 && oldID != rgItem.m_fridNew )
        {
            _group = regroupShapes( bc );
        }

        return _group;
    }

    public void sendBackward()
        throws NotAllowedException, CellException
    {
        parentGroup.sendBackward( this );
    }

    public void sendToBack()
        throws NotAllowedException, CellException
    {
        parentGroup.sendToBack( this );
    }

    /**
     * 
     * @param autoShapeType
     */
    public void setAutoShapeType( short autoShapeType )
    {

        m_eShape = autoShapeType;

        invalidateObjLayout();
    }

    /**
     * 
     * @param rect
     */
    public void setChildAnchor( Rect rect )
    {

        // Switching to a child anchor always drops the client anchor.
        clientAnchor = null;
        childAnchor = rect;
    }

    public void setChildAnchor( int l, int t, int r, int b )
    {

        // An existing Rect is reused, so references to it obtained earlier see the new
        // coordinates.
        if ( childAnchor == null )
        {
            childAnchor = new Rect();
        }

        childAnchor.set( l, t, r, b );
        clientAnchor = null;
    }

    /**
     * @param anchor
     * @throws NotAllowedException
     */
    public void setClientAnchor( ClientAnchor anchor )
        throws NotAllowedException
    {

        m_dg.getClient().checkAllowChanges( this );

        // The order is: invalidate the old area, notify the client that placement starts, replace
        // the anchor, notify that placement ended, and drop any child anchor. A shape holds either
        // a client anchor or a child anchor, not both.
        invalidate();
        m_dg.getClient().onPlacingShape( this );

        // The anchor is deep-cloned only when none exists yet. Otherwise the existing instance is
        // updated in place, so anyone holding the old anchor object sees the new values.
        if ( clientAnchor == null )
        {

            //if null then full clone to avoid null pointer
            clientAnchor = (ClientAnchor)anchor.clone( m_dg.m_dgg.getNullCopyInfo() );
        }
        else
        {

            //if not null then do soft copy
            clientAnchor.copy( anchor, m_dg.m_dgg.getNullCopyInfo() );
        }

        m_dg.getClient().onPlacedShape( this );

        childAnchor = null;

        invalidateObjLayout();
    }

    public void setClientAnchorDirect( ClientAnchor anchor )
        throws NotAllowedException
    {

        m_dg.getClient().checkAllowChanges( this );

        invalidate();
        m_dg.getClient().onPlacingShape( this );

        // Unlike setClientAnchor, the given instance is kept as is, so later changes by the caller
        // to that object affect this shape.
        this.clientAnchor = anchor;

        m_dg.getClient().onPlacedShape( this );

        childAnchor = null;

        invalidateObjLayout();
    }

    /**
     * Gets the rotation of this shape, expressed as
     * an angle in radians.
     * 0 indicates no rotation, so the displayed rotation is computed by
     * (rotation*360/(2*PI))
     * 
     * @return The rotation of this object in radians
     */
    public double getRotation()
    {
        // Property 4 holds degrees and is converted to radians here. A stored 90 gives 90 * 2PI /
        // 360 = PI/2, about 1.5708.
        return getDouble( (short)4 ) * ( Math.PI * 2 ) / 360;
    }

    /**
     * Sets the rotation of this shape, expressed as
     * an angle in radians.
     * 
     * @param rotation The rotation of this object in radians
     */
    public void setRotation( double rotation )
    {
        // The old area is invalidated before the change and the layout after it, so both the
        // previous and the new extent get redrawn.
        invalidate();

        // Converts radians to degrees before storing. PI/2 becomes 90 and 2PI becomes 360, with no
        // wrapping into a range.
        rotation = rotation * 360 / ( Math.PI * 2 );

        putDouble( (short)4, rotation );

        invalidateObjLayout();
    }

    public int getRegroupID()
    {

        return getInt( (short)904 );
    }

    public void setRegroupID( int id )
    {
        putInt( (short)904, id );
    }

    public short setZOrder( short order )
        throws NotAllowedException, CellException
    {
        // Values outside 0 to 3 move nothing but still report the current position.
        switch ( order )
        {
            case 0:
                bringForward();
                break;
            case 1:
                bringToFront();
                break;
            case 2:
                sendBackward();
                break;
            case 3:
                sendToBack();
                break;
        }

        // The int position is narrowed to short.
        return (short)getZOrderPosition();
    }

    /**
     * Does nothing by default.
     */
    public void ungroupShapes( BookContext bc )
        throws NotAllowedException, CellException
    {
    }

    /**
     * Indicates whether we are allowed to access arrow format.  
     */
    public boolean usesArrowFormat()
    {
        return getBool( (short)507 );
    }

    /**
     * Indicates whether we are allowed to access fill format.  
     */
    public boolean usesFillFormat()
    {
        return getBool( (short)383 );
    }


    /**
     * Indicates whether we are allowed to access line format.  
     */
    public boolean usesLineFormat()
    {
        return getBool( (short)380 );
    }


    boolean isFixedLayout()
    {
        return false;
    }


    boolean supportsChildren()
    {
        return true;
    }

    /**
     * Adds the view to the list of views that are currently
     * being displayed for this shape.
     * @param view The view that is currently being displayed.
     */
    public void addShapeView( ShapeView view )
    {
        // The queue is drained first so the list does not grow with dead entries each time a view
        // is added. The constructor links the new reference itself, so nothing needs to be stored
        // here.
        drainViewRefQueue();
        new WeakShapeViewRef( view );
    }

    /**
     * Removes this viewer from the list of viewers that are currently
     * displaying this shape.
     * @param view The view that is no longer being displayed.
     */
    public void removeShapeView( ShapeView view )
    {
        // Assumes the view was added before. findViewRef returns null when the view is absent.
        drainViewRefQueue();
        findViewRef( view ).unlink();
    }

    /**
     * @return Returns the viewRefs.
     */
    WeakShapeViewRef getViewRefs()
    {
        // The queue is drained before the head is returned, so callers walking the list mostly
        // skip cleared views. A view can still be collected between the drain and the walk.
        drainViewRefQueue();
        return viewRefs;
    }


    public void setFontsAsUsed()
    {

        if ( hasClientTextbox() )
        {

            m_ct.setFontsAsUsed();
        }
    }

    /**
     * Matches by identity against the referent, walking from the current head.
     */
    private WeakShapeViewRef findViewRef( ShapeView view )
    {
        for ( WeakShapeViewRef currRef = viewRefs; currRef != null; currRef = currRef.nextRef )
        {
            if ( view == currRef.get() )
            {
                return currRef;
            }
        }
        return null;
    }

    /**
     * Unlinks every reference whose view has been garbage collected. The queue is shared per
     * group, so entries from any shape of that group can come out here. Each entry's unlink still
     * edits its own shape's list through its outer instance.
     */
    private void drainViewRefQueue()
    {
        // One queue exists per LocaleSettings group, created lazily by ReferenceQueueFactory.
        // Every shape in the group shares it instead of owning one.
        ReferenceQueue refQueue = getReferenceQueue();
        WeakShapeViewRef ref;

        while ( ( ref = (WeakShapeViewRef)refQueue.poll() ) != null )
        {
            ref.unlink();
        }
    }

    private ReferenceQueue getReferenceQueue()
    {
        // The factory's initial value makes this a ReferenceQueue for each group.
        return (ReferenceQueue)referenceQueueFactory.get( getGroup() );
    }


    /**
     * Formula buffer linked to this shape.
     */
    public byte[] getLinkedFormulaBuffer()
    {
        return linkedFormulaBuffer;
    }


    /**
     * Formula linked to this shape.
     */
    public CalcFormula getLinkedCalcformula()
    {
        return linkedCalcFormula;
    }


    /**
     * Sets the formula buffer and formula linked to this shape.
     * @param bs
     * @param formula
     */
    public void setLinkedFormulaBuffer( byte[] bs, CalcFormula formula )
    {
        linkedFormulaBuffer = bs;
        linkedCalcFormula = formula;
    }

    private FontIndex fillColorIndex;
    /*
     * This gets color that was put into the rendering client palette.
     */
    public int getFillColor()
    {

        // Copied to a local so the null check and the use read the same value.
        final FontIndex fillColorIndex = this.fillColorIndex;

        // Without a stored index, or with an index-only one, the color is resolved from property
        // 385 through the current palette. Otherwise the RGB kept by setFillColor is returned.
        if ( fillColorIndex == null || fillColorIndex.isIndexOnly() )
        {
            int color = getInt( (short)385 );

            return ShapeUtil.getRGB( m_dg.m_dgg.m_client.getPalette(), color, color );
        }
        else
        {
            return fillColorIndex.getRGB();
        }
    }

    /**
     * This is setting the rendering palette index and not the BookModel index.
     */
    public void setFillColor( int color )
    {

        // Stores both the palette color and its converted form. The converted value also goes into
        // property 385, so getFillColor has a fallback when no index is kept.
        int msoColor = ShapeUtil.getMsoColor( m_dg.m_dgg.m_client.getPalette(), color );

        fillColorIndex = new FontIndex( color, msoColor );

        putInt( (short)385, msoColor );
    }


    /**
     * Returns the line color resolved through the rendering palette.
     */
    public int getLineColor()
    {
        int color = getInt( (short)448 );

        return ShapeUtil.getRGB( m_dg.m_dgg.m_client.getPalette(), color, color );
    }


    /**
     * Sets the line color, converted through the rendering palette.
     * @param rgb The color to be set
     */
    public void setLineColor( int rgb )
    {
        // The given value is converted through the palette before storing. getLineColor converts
        // it back through the same palette.
        rgb = ShapeUtil.getMsoColor( m_dg.m_dgg.m_client.getPalette(), rgb );

        putInt( (short)448, rgb );
    }

    public int getLineWidth()
    {
        return getInt( (short)459 );
    }

    /**
     * @param width
     */
    public void setLineWidth( int width )
    {
        putInt( (short)459, width );
    }


    public class API implements ShapeApi
    {


        /**
         * @return the shape implementation behind this API object
         */
        public ShapeImpl getShapeImpl()
        {
            return ShapeImpl.this;
        }

        public EAutoShape getAutoShapeType()
            throws CellException
        {
            return ShapeUtil.getEAutoShape( ShapeImpl.this.getAutoShapeType() );
        }

        public ShapeFormat getFormat()
        {

            Object format_ = null;

            try
            {
                // On a CellException the trace is printed and null is returned instead of a
                // format.
                BaseShapeFormat format = m_dg.getClient().createShapeFormat( m_dg.m_dgg );

                format.put( ShapeImpl.this );

                format_ = format;
            }
            catch ( CellException ex )
            {
                ex.printStackTrace();
            }

            return (ShapeFormat)format_;
        }

        /**
         * Retrieves the shape's name. If the shape's name is not defined, this method returns the
         * default name.
         * 
         * @return shape name
         */
        public String getName()
        {
            // getName dereferences the buffer it receives, so this call depends on getString
            // producing a buffer when passed null.
            return ShapeImpl.this.getName( null ).toString();
        }

        /**
         * Sets the shape's name
         * 
         * @param name new shape name
         */
        public void setName( String name )
        {
            ShapeImpl.this.setName( name );
        }

        /**
         * Returns a String that contains the text content of the shape.
         * 
         * @return Text of the shape
         */
        public java.lang.String getText()
        {
            return ShapeImpl.this.getText();
        }

        /**
         * Sets the text content of the shape.
         * 
         * @param text new text of the shape
         */
        public void setText( java.lang.String text )
        {
            ShapeImpl.this.setText( text );
        }

        /**
         * Brings the object to the front of the Z order.
         * 
         * @throws CellException
         * @throws NotAllowedException 
         */
        public void bringToFront()
            throws NotAllowedException, CellException
        {
            ShapeImpl.this.bringToFront();
        }

        /**
         * Brings the object forward one step in the Z order.
         * 
         * @throws CellException
         * @throws NotAllowedException 
         */
        public void bringForward()
            throws NotAllowedException, CellException
        {
            ShapeImpl.this.bringForward();
        }

        /**
         * Sends the object to the back of the Z order.
         * 
         * @throws CellException
         * @throws NotAllowedException 
         */
        public void sendToBack()
            throws NotAllowedException, CellException
        {
            ShapeImpl.this.sendToBack();
        }

        /**
         * Sends the object back one step in the Z order.
         * 
         * @throws CellException
         * @throws NotAllowedException 
         */
        public void sendBackward()
            throws NotAllowedException, CellException
        {
            ShapeImpl.this.sendBackward();
        }

        /**
         * Indicates the position of this shape within the Z order.
         * 
         * @return The position of this shape within the collection
         * 
         * @throws CellException
         */
        public int getZOrderPosition()
            throws CellException
        {
            return ShapeImpl.this.getZOrderPosition();
        }

        /**
         * Deletes this shape. Shapes inside a group cannot be deleted.
         * 
         * @throws ShapeOperationException The shape belongs to a group
         * @throws NotAllowedException 
         */
        public void delete()
            throws NotAllowedException, ShapeOperationException, CellException
        {
            // Only top-level shapes are deleted through the API. Grouped shapes are refused before
            // the permission check.
            if ( !isTopLevel() )
            {
                throw new ShapeOperationException( ShapeOperationException.eNotSupportedByGroupedShape );
            }

            ShapeImpl.this.delete();
        }

        /**
         * Flips the object horizontally.
         * 
         * @throws ShapeOperationException The object cannot be flipped
         * @throws NotAllowedException 
         */

        public void flipHorizontal()
            throws NotAllowedException, ShapeOperationException
        {
            // The transform lock is checked before the flip, which in turn checks change
            // permission.
            if ( !isAllowTransform() )
            {
                throw new ShapeOperationException( ShapeOperationException.eNotSupportedByObject );
            }

            ShapeImpl.this.flipHorizontal();
        }

        /**
         * @return True if object is flipped horizontally, false if it isn't.
         */
        public boolean isHorizontalFlip()
        {
            return ShapeImpl.this.isHorizontalFlip();
        }

        /**
         * @return True if object is flipped vertically, false if it isn't.
         */
        public boolean isVerticalFlip()
        {
            return ShapeImpl.this.isVerticalFlip();
        }

        /**
         * Flips the object vertically.
         * 
         * @throws ShapeOperationException The object cannot be flipped
         * @throws NotAllowedException 
         */

        public void flipVertical()
            throws NotAllowedException, ShapeOperationException
        {
            if ( !isAllowTransform() )
            {
                throw new ShapeOperationException( ShapeOperationException.eNotSupportedByObject );
            }

            ShapeImpl.this.flipVertical();
        }

        /**
         * Assigns an auto shape type to this shape
         * 
         * @param eShape the auto shape to set to this shape.
         */
        public void setAutoShapeType( final EAutoShape eShape )
        {
            ShapeImpl.this.setAutoShapeType( eShape.getValue() );
        }

        public int getID()
        {
            return ShapeImpl.this.getID();
        }

        public boolean hasText()
        {
            return ShapeImpl.this.hasClientTextbox();
        }

        public boolean isAllowSelection()
        {
            return ShapeImpl.this.isAllowSelection();
        }

        public boolean isAllowChanges()
        {
            return ShapeImpl.this.isAllowChanges();
        }

        public boolean isAllowText()
        {
            return ShapeImpl.this.isAllowText();
        }

        /**
         * this is to permit manual locking
         */
        public void getLock()
        {
            m_dg.getLock();
        }

        /**
         * this is to permit manual locking
         */
        public void releaseLock()
        {
            m_dg.releaseLock();
        }

        public boolean canUngroup()
        {
            try
            {
                // A CellException from getType is treated as "cannot ungroup".
                return getType() == ShapeConstants.eGroup;
            }
            catch ( CellException ex )
            {
            }

            return false;
        }

        public boolean canRegroup()
        {

            return m_dg.hasRegroupItems();
        }


        public boolean canChangeType()
        {
            return getShapeImpl().isAllowChangeType();
        }


        public boolean canFlip()
        {
            return getShapeImpl().isAllowTransform();
        }

        public EShape getType()
            throws CellException
        {
            return ShapeUtil.getEShape( ShapeImpl.this.getType() );
        }

        /**
         * @param format
         */
        public void setFormat( ShapeFormat format )
        {
            ( (BaseShapeFormat)format ).get( ShapeImpl.this );

            // The drawing is marked modified after the format has been applied to this shape.
            m_dg.setModified();
        }

        /**
         * Gets the anchor of this shape.
         * @return
         */
        public ShapeAnchor getShapeAnchor()
        {
            return m_dg.getClient().getShapeAnchor( clientAnchor );
        }

        /**
         * Changes the anchor of this shape.
         * @throws NotAllowedException 
         * @throws AnchorException
         */
        public void setShapeAnchor( ShapeAnchor anchor )
            throws NotAllowedException, AnchorException
        {
            // The client builds the new anchor from the current one. The result is stored directly
            // without a copy.
            setClientAnchorDirect( m_dg.getClient().getClientAnchor( clientAnchor, anchor ) );
        }

        public void setRotation( double rotation )
            throws NotAllowedException, ShapeOperationException
        {
            // Permission is checked first, then the transform lock.
            m_dg.getClient().checkAllowChanges( ShapeImpl.this );

            if ( !ShapeImpl.this.isAllowTransform() )
            {
                throw new ShapeOperationException( ShapeOperationException.eNotSupportedByObject );
            }

            ShapeImpl.this.setRotation( rotation );
        }

        public short setZOrder( ZOrder order )
            throws NotAllowedException, CellException
        {
            return ShapeImpl.this.setZOrder( order.getValue() );
        }
    }

    /**
     * Weak reference to a view of this shape, kept in a doubly linked list.
     */
    class WeakShapeViewRef extends WeakReference
    {
        private WeakShapeViewRef prevRef;
        private WeakShapeViewRef nextRef;

        ShapeView getView()
        {
            return (ShapeView)get();
        }

        WeakShapeViewRef getNextRef()
        {
            return nextRef;
        }

        /**
         * Removes this reference from the doubly linked list, moving the head forward when it is
         * the head. Both links are cleared afterwards, so calling unlink again only touches the
         * head check and is harmless.
         */
        void unlink()
        {
            if ( ShapeImpl.this.viewRefs == this )
            {
                ShapeImpl.this.viewRefs = nextRef;
            }

            if ( prevRef != null )
            {
                prevRef.nextRef = nextRef;
            }

            if ( nextRef != null )
            {
                nextRef.prevRef = prevRef;
            }

            nextRef = null;
            prevRef = null;
        }

        /**
         * The new reference is registered with the queue shared by the whole group and pushed onto
         * the head of this shape's list. A view added later is therefore visited first by
         * invalidate() and invalidateObjLayout().
         */
        WeakShapeViewRef( ShapeView view )
        {
            super( view, ShapeImpl.this.getReferenceQueue() );

            if ( ( nextRef = ShapeImpl.this.viewRefs ) != null )
            {
                nextRef.prevRef = this;
            }

            ShapeImpl.this.viewRefs = this;
        }
    }
}
