package drawing.escher;

import R.BookContext;
import app.gfx.Rect;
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
		int index = m_shapes.find(shape);
		if (index < 0)
			throw new ObjectException();
		return index;
	}

	public int getZOrderPosition(ShapeImpl shape) throws CellException
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Puts shape into this group at position pos. */
	public void addShape(ShapeImpl shape, int pos)
	{
		m_dg.getClient().initNewShape(shape);
		m_shapes.insert(shape, pos);
		shape.setParentGroupShape(this);
		m_dg.getClient().onAddShape(shape);
	}

	/** Moves shape into this group, after its last shape. */
	public void addShape(ShapeImpl shape, BookContext bc)
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Adds a shape read from a file to this group. */
	public void addChild(ShapeImpl shape, boolean transientShape)
	{
		throw new UnsupportedOperationException("#21");
	}

	/** Sets the rectangle that the child anchors of this group are given in. */
	public void setCoordinateSpace(Rect rect)
	{
		throw new UnsupportedOperationException("#21");
	}

	/** Counts the uses of the images of the shapes of this group in dgg. */
	public void setRefCounts(DrawingGroup dgg)
	{
		throw new UnsupportedOperationException("#18");
	}

	public void bringForward(ShapeImpl shape) throws NotAllowedException, CellException
	{
		throw new UnsupportedOperationException("#18");
	}

	public void bringToFront(ShapeImpl shape) throws NotAllowedException, CellException
	{
		throw new UnsupportedOperationException("#18");
	}

	public void sendBackward(ShapeImpl shape) throws NotAllowedException, CellException
	{
		throw new UnsupportedOperationException("#18");
	}

	public void sendToBack(ShapeImpl shape) throws NotAllowedException, CellException
	{
		throw new UnsupportedOperationException("#18");
	}
}
