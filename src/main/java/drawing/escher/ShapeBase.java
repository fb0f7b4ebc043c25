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
	/** The values set, by property id: String, Integer, Double or Boolean. */
	private java.util.HashMap<Short, Object> values = new java.util.HashMap<>();

	protected ShapeBase()
	{
	}

	protected ShapeBase(ShapeBase shape, CloneContext copyInfo)
	{
		super(shape, copyInfo);
		values = new java.util.HashMap<>(shape.values);
	}

	protected abstract Copyable copy(CloneContext copyInfo);

	@Override
	protected core.CellCopyable makeDstCopy(CloneContext copyInfo)
	{
		return (core.CellCopyable) copy(copyInfo);
	}

	@Override
	protected void copyStateFrom(core.CellState src, CloneContext copyInfo)
	{
		copyFields((CopyableBase) src, copyInfo);
	}

	/** Copies the properties of obj into this shape. */
	protected void copyFields(CopyableBase obj, CloneContext copyInfo)
	{
		values = new java.util.HashMap<>(((ShapeBase) obj).values);
	}

	/** The shape whose properties this shared copy uses, or null: every copy keeps a table of its own, so none is shared. */
	public ShapeBase getSharedOrigin()
	{
		return null;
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
		// A new shape is filled and outlined (383 fill used, 380 line used, 443 filled, 447 line shown)
		// in the automatic colours: 385 fill white, 448 line black.
		putBool((short) 383, true);
		putBool((short) 380, true);
		putBool((short) 443, true);
		putBool((short) 447, true);
		putInt((short) 385, 0xFFFFFF);
		putInt((short) 448, 0);
	}

	/** Appends the text of property id to buffer (a new one when buffer is null) and returns it. */
	public TextRun getString(short id, TextRun buffer)
	{
		if (buffer == null)
			buffer = new TextRun();
		Object value = values.get(id);
		if (value != null)
			buffer.append((String) value);
		return buffer;
	}

	public void putString(short id, String value)
	{
		values.put(id, value);
	}

	public boolean getBool(short id)
	{
		Object value = values.get(id);
		return value != null && (Boolean) value;
	}

	public int getInt(short id)
	{
		Object value = values.get(id);
		return value == null ? 0 : (Integer) value;
	}

	public void putBool(short id, boolean value)
	{
		values.put(id, value);
	}

	public void putInt(short id, int value)
	{
		values.put(id, value);
	}

	public double getDouble(short id)
	{
		Object value = values.get(id);
		return value == null ? 0 : (Double) value;
	}

	public void putDouble(short id, double value)
	{
		values.put(id, value);
	}

	/** Reads count properties of an OfficeArt property record. */
	public void readProperties(ByteBuffer data, DrawingGroup dgg, int count) throws Exception
	{
		throw new UnsupportedOperationException("#21");
	}
}
