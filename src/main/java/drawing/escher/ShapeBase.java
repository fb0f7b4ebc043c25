package drawing.escher;

import core.Copyable;
import core.CloneContext;
import core.CopyableBase;
import core.TextRun;

import java.nio.ByteBuffer;

/**
 * The property table of a shape: values kept by numeric property id.
 */
public abstract class ShapeBase extends CopyableBase
{
	protected ShapeBase()
	{
	}

	protected ShapeBase(ShapeBase shape, CloneContext copyInfo)
	{
		throw new UnsupportedOperationException("#18");
	}

	protected abstract Copyable copy(CloneContext copyInfo);

	/** Copies the properties of obj into this shape. */
	protected void copyFields(CopyableBase obj, CloneContext copyInfo)
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The shape whose properties this shared copy uses, or null. */
	public ShapeBase getSharedOrigin()
	{
		throw new UnsupportedOperationException("#18");
	}

	/**
	 * Drops what was computed from the properties, so it is computed again. The table keeps
	 * nothing computed itself; a subclass that does drops it and calls this.
	 */
	public void invalidate()
	{
	}

	/** Sets the properties that a new shape of this kind starts with. */
	public void initProperties()
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Appends the text of property id to buffer (a new one when buffer is null) and returns it. */
	public TextRun getString(short id, TextRun buffer)
	{
		throw new UnsupportedOperationException("#18");
	}

	public void putString(short id, String value)
	{
		throw new UnsupportedOperationException("#18");
	}

	public boolean getBool(short id)
	{
		throw new UnsupportedOperationException("#18");
	}

	public int getInt(short id)
	{
		throw new UnsupportedOperationException("#18");
	}

	public void putInt(short id, int value)
	{
		throw new UnsupportedOperationException("#18");
	}

	public double getDouble(short id)
	{
		throw new UnsupportedOperationException("#18");
	}

	public void putDouble(short id, double value)
	{
		throw new UnsupportedOperationException("#18");
	}

	/** Reads count properties of an OfficeArt property record. */
	public void readProperties(ByteBuffer data, DrawingGroup dgg, int count) throws Exception
	{
		throw new UnsupportedOperationException("#21");
	}
}
