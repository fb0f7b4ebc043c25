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
		// The copy gets a map of its own, so changing it leaves the source alone. The values are
		// strings and boxed numbers, so a shallow copy is enough.
		values = new java.util.HashMap<>(shape.values);
	}

	protected abstract Copyable copy(CloneContext copyInfo);

	@Override
	protected core.CellCopyable makeDstCopy(CloneContext copyInfo)
	{
		// Every copy comes from the subclass's copy, so each kind of shape copies as itself.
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
		// As in the copy constructor, the map is the copy's own.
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
		// An id with no value appends nothing.
		Object value = values.get(id);
		if (value != null)
			buffer.append((String) value);
		return buffer;
	}

	/** Whether property id has a value, set or read. */
	public boolean hasProperty(short id)
	{
		return values.containsKey(id);
	}

	public void putString(short id, String value)
	{
		values.put(id, value);
	}

	public boolean getBool(short id)
	{
		Object value = values.get(id);
		// An unset id reads as false.
		return value != null && (Boolean) value;
	}

	public int getInt(short id)
	{
		Object value = values.get(id);
		// An unset id reads as 0. Rotation (4) is stored as a Double by readProperties, so read it
		// with getDouble.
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
		// An unset id reads as 0.
		return value == null ? 0 : (Double) value;
	}

	public void putDouble(short id, double value)
	{
		values.put(id, value);
	}

	/** Reads count properties of an OfficeArt property record. */
	public void readProperties(ByteBuffer data, DrawingGroup dgg, int count) throws Exception
	{
		readProperties(data, count, values);
	}

	/**
	 * Reads count entries (an id with flags, then a value) into values; the data of complex
	 * entries follows them all, in their order. A set of flags (an id whose low six bits are
	 * all set) gives each flag n that its use bit 16 + n marks as set, or all when none is
	 * marked, as a Boolean of id - n. Rotation (4) is 16.16 fixed point degrees. Of complex data,
	 * the table keeps the texts (261 picture file name, 896 shape name, 897 description), in
	 * UTF-16 up to a NUL.
	 */
	static void readProperties(ByteBuffer data, int count, java.util.Map<Short, Object> values)
	{
		// The complex data starts after all count fixed entries of 6 bytes each (a 2-byte id and a
		// 4-byte value). With 3 entries at position 100, it starts at 118.
		int complex = data.position() + count * 6;
		// The buffer's position ends after the fixed entries. The complex data is read by absolute
		// offset and is not skipped.
		for (int i = 0; i < count; i++)
		{
			// The sign bit marks a complex entry. The mask also drops bit 14, so the id is the low
			// 14 bits.
			short opid = data.getShort(), id = (short) (opid & 0x3FFF);
			int value = data.getInt();
			// For a complex entry, value is the byte length of its data.
			if (opid < 0) // complex
			{
				if (id == 261 || id == 896 || id == 897)
				{
					StringBuilder text = new StringBuilder();
					// Reads chars in the buffer's byte order while two bytes remain in the entry
					// and the char is not NUL. Absolute getChar leaves the position alone.
					for (int at = complex; at + 1 < complex + value && data.getChar(at) != 0; at += 2)
						text.append(data.getChar(at));
					values.put(id, text.toString());
				}
				// Every complex entry advances the offset, kept or not, so the later ones stay
				// aligned.
				complex += value;
			}
			else if ((id & 0x3F) == 0x3F)
			{
				// Example: id 447 with value 0x00080008. Only use bit 19 is set, so only n = 3 is
				// stored, as id 444 = true.
				for (int n = 0; n < 16; n++)
					if ((value >>> 16) == 0 || (value & 1 << 16 + n) != 0)
						values.put((short) (id - n), (value & 1 << n) != 0);
			}
			else if (id == 4)
				values.put(id, value / 65536.0);
			else
				values.put(id, value);
		}
	}
}
