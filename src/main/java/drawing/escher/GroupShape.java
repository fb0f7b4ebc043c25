package drawing.escher;

import R.BookContext;
import app.gfx.Rect;
import app.gfx.RectD;
import core.CellArrayBase;
import core.LoadContext;
import core.NotAllowedException;
import core.ObjectException;
import com.mirafen.CellException;

/**
 * A group of shapes; the patriarch group of a drawing holds its top-level shapes.
 */
public class GroupShape extends ShapeImpl
{
	public final CellArrayBase m_shapes = new CellArrayBase(ShapeImpl.class);

	GroupShape(ShapeContainer drawing)
	{
		// 4 is the group shape type.
		super(drawing, (short)4);
	}

	GroupShape(ShapeContainer drawing, GroupShape group)
	{
		super(drawing, group, (short)4);
	}

	GroupShape(ShapeContainer drawing, int id, GroupShape group, LoadContext context) throws Exception
	{
		super(drawing, id, group, (short)4, context);
	}

	protected GroupShape(GroupShape shape, core.CloneContext copyInfo)
	{
		super(shape, copyInfo);
	}

	@Override
	protected core.Copyable copy(core.CloneContext copyInfo)
	{
		return new GroupShape(this, copyInfo);
	}

	/** The copy holds copies of the shapes of the group. */
	@Override
	protected void copyFields(core.CopyableBase obj, core.CloneContext copyInfo)
	{
		super.copyFields(obj, copyInfo);
		m_shapes.copy(((GroupShape) obj).m_shapes, copyInfo);
	}

	public int getShapeCount()
	{
		return m_shapes.getSize();
	}

	public ShapeImpl getShapeImpl(int n)
	{
		return (ShapeImpl)m_shapes.getObject(n);
	}

	public ShapeApi getShape(int n)
	{
		return getShapeImpl(n).getAPI();
	}

	public int findShapeIndexWithException(ShapeImpl shape) throws ObjectException
	{
		// find gives a negative index when the shape is not a child of this group.
		int index = m_shapes.find(shape);
		if (index < 0)
			throw new ObjectException();
		return index;
	}

	/** The position of shape among the shapes of this group, from 0 at the back to the front. */
	public int getZOrderPosition(ShapeImpl shape) throws CellException
	{
		return findShapeIndexWithException(shape);
	}

	/** Puts shape into this group at position pos. */
	public void addShape(ShapeImpl shape, int pos)
	{
		// The client gives the shape its data and number before it joins the list, and hears of it
		// only after it has its parent.
		m_dg.getClient().initNewShape(shape);
		m_shapes.insert(shape, pos);
		shape.setParentGroupShape(this);
		m_dg.getClient().onAddShape(shape);
	}

	/** Moves shape into this group, after its last shape. */
	public void addShape(ShapeImpl shape, BookContext bc)
	{
		// The child keeps its place as a child anchor in twips of the sheet; the bounds of the group,
		// the union of these, are the space that the child anchors are given in, and the anchor of
		// the group on the sheet covers them.
		RectD rect = new RectD();
		// Read before any anchor of the shape is changed.
		getRectTwips(shape, rect);
		m_dg.getClient().onGroupShape(shape);
		// The first shape's rectangle starts the bounds, so bounds left from before play no part;
		// later shapes only widen them.
		if (m_shapes.getSize() == 0)
			bounds.set((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
		else
			bounds.set(Math.min(bounds.left, (int) rect.left), Math.min(bounds.top, (int) rect.top),
				Math.max(bounds.right, (int) rect.right), Math.max(bounds.bottom, (int) rect.bottom));
		shape.setChildAnchor(new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
		m_shapes.add(shape);
		shape.setParentGroupShape(this);
		// A twip is 635 EMUs, so 1440 twips are 914400 EMUs; the long multiply keeps values past
		// about 3.38 million twips from overflowing an int.
		initClientAnchor(m_dg.getClient().getClientAnchor(bounds.left * 635L, bounds.top * 635L, bounds.right * 635L, bounds.bottom * 635L));
	}

	/**
	 * Puts the shapes of this group back on the sheet in its place, each anchored where it is
	 * shown now, and marks them with a regroup id so that they can be grouped again.
	 */
	@Override
	public void ungroupShapes(BookContext bc) throws NotAllowedException, CellException
	{
		// Checked before anything moves, so a refusal leaves the group whole.
		m_dg.getClient().checkAllowChanges(this);
		GroupShape parent = getParentGroupShape();
		// Throws when this group is not a child of its parent.
		int pos = parent.findShapeIndexWithException(this);
		// All the shapes taken out share one regroup id.
		short regroupId = m_dg.addRegroupItem((short) getRegroupID());
		RectD rect = new RectD();
		for (int i = 0; i < m_shapes.getSize(); i++)
		{
			ShapeImpl shape = getShapeImpl(i);
			getRectTwips(shape, rect);
			// Each shape's place on the sheet now, in EMUs, becomes its own client anchor.
			shape.initClientAnchor(m_dg.getClient().getClientAnchor(rect.left * 635, rect.top * 635, rect.right * 635, rect.bottom * 635));
			// Without this getRectTwips would still read the child anchor against this group.
			shape.initChildAnchor(null);
			shape.setParentGroupShape(parent);
			shape.setRegroupID(regroupId);
			// Child i goes to pos + 1 + i, right after the group and in the group's order; with
			// the group at 2, its children go to 3, 4 and on.
			parent.m_shapes.insert(shape, pos + 1 + i);
			m_dg.getClient().onUngroupShape(shape);
		}
		// Emptied before deletion, so the deleted group holds none of the shapes now in its
		// parent.
		m_shapes.clear();
		m_dg.deleteShape(this);
	}

	/**
	 * The rectangle of shape in twips from the top left of the sheet: from its client anchor, or,
	 * for a shape in a group, its child anchor carried from the bounds of the group onto where the
	 * group lies now.
	 */
	public static void getRectTwips(ShapeImpl shape, RectD rect)
	{
		Rect child = shape.getChildAnchorReadOnly();
		if (child == null)
		{
			shape.m_dg.getClient().getRectEMUs(shape.getClientAnchorReadOnly(), rect);
			// EMUs to twips, 635 to the twip: 914400 EMUs become 1440 twips.
			rect.set(rect.left / 635, rect.top / 635, rect.right / 635, rect.bottom / 635);
			return;
		}
		GroupShape group = shape.getParentGroupShape();
		// The group's own place comes first, from its client anchor or from its own parent; the
		// recursion ends at a shape with no child anchor.
		getRectTwips(group, rect);
		Rect space = group.bounds;
		// Scales group space onto sheet twips, and Math.max(1, ...) keeps an empty space from
		// dividing by zero; a group 2000 twips wide over bounds 1000 wide gives sx 2, so a child
		// 100 right of bounds.left lands 200 twips in.
		double sx = (double) rect.getWidth() / Math.max(1, space.getWidth());
		double sy = (double) rect.getHeight() / Math.max(1, space.getHeight());
		// The group's left and top are kept before rect is overwritten.
		long left = rect.left, top = rect.top;
		rect.set(left + Math.round((child.left - space.left) * sx), top + Math.round((child.top - space.top) * sy),
			left + Math.round((child.right - space.left) * sx), top + Math.round((child.bottom - space.top) * sy));
	}

	/** Adds a shape read from a file to this group. */
	public void addChild(ShapeImpl shape, boolean transientShape)
	{
		// Set before the client sees the shape.
		shape.transientShape = transientShape;
		m_dg.getClient().initNewShape(shape);
		m_shapes.add(shape);
		shape.setParentGroupShape(this);
		m_dg.getClient().onAddShape(shape);
	}

	/** Sets the rectangle that the child anchors of this group are given in. */
	public void setCoordinateSpace(Rect rect)
	{
		bounds.copy(rect);
	}

	/** Counts the uses of the images of the shapes of this group in dgg. */
	public void setRefCounts(DrawingGroup dgg)
	{
		// Only the patriarch clears the counts, so nested groups add to the totals; a blip in two
		// pictures, one of them nested, ends at 2.
		if (isPatriarchGroup())
			for (int i = 0; i < dgg.m_imageTable.getSize(); i++)
				((Blip) dgg.m_imageTable.getObject(i)).m_cRef = 0;
		for (int i = 0; i < m_shapes.getSize(); i++)
		{
			ShapeImpl shape = getShapeImpl(i);
			// Groups are counted through by recursion; a picture with no blip counts nothing.
			if (shape instanceof GroupShape)
				((GroupShape) shape).setRefCounts(dgg);
			else if (shape instanceof PictureShape && ((PictureShape) shape).getBlip() != null)
				((PictureShape) shape).getBlip().m_cRef++;
		}
	}

	public void bringForward(ShapeImpl shape) throws NotAllowedException, CellException
	{
		int index = moveCheck(shape);
		// A shape already at the front is not moved and the drawing is not marked modified.
		if (index < m_shapes.getSize() - 1)
			move(shape, index, index + 1);
	}

	public void bringToFront(ShapeImpl shape) throws NotAllowedException, CellException
	{
		// Moves even a shape already at the front, so the layout is redone and the drawing marked
		// modified all the same.
		move(shape, moveCheck(shape), m_shapes.getSize() - 1);
	}

	public void sendBackward(ShapeImpl shape) throws NotAllowedException, CellException
	{
		int index = moveCheck(shape);
		// A shape already at the back is not moved.
		if (index > 0)
			move(shape, index, index - 1);
	}

	public void sendToBack(ShapeImpl shape) throws NotAllowedException, CellException
	{
		move(shape, moveCheck(shape), 0);
	}

	// The shapes are painted in the order of the list, so the last is at the front.

	private int moveCheck(ShapeImpl shape) throws NotAllowedException, CellException
	{
		// Permission is checked before the index, and both before anything moves.
		m_dg.getClient().checkAllowChanges(shape);
		return findShapeIndexWithException(shape);
	}

	private void move(ShapeImpl shape, int from, int to)
	{
		// Deleting first shifts later shapes down by one, so to indexes the shorter list; moving
		// index 1 of 4 shapes to 3 leaves it last.
		m_shapes.delete(from, 1);
		m_shapes.insert(shape, to);
		// The painting order changed, so the layout is redone and the drawing marked modified.
		shape.invalidateObjLayout();
		m_dg.setModified();
	}
}
