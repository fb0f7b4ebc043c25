package model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Reads the fields of one BIFF record in order. */
public class RecordReader
{
	private final ByteBuffer data;

	/** A reader of the data of a record, without its type and length. */
	public RecordReader(byte[] data)
	{
		this.data = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** The next byte, unsigned. */
	public int get()
	{
		return data.get() & 0xFF;
	}

	public short getShort()
	{
		// Signed: 0xFFFF reads as -1, so mask with 0xFFFF for unsigned fields.
		return data.getShort();
	}

	public int getInt()
	{
		return data.getInt();
	}

	/**
	 * The next 4 bytes as an RK number: bit 1 set makes the upper 30 bits a signed integer, else
	 * they are the upper 30 bits of a double; bit 0 set divides the number by 100.
	 */
	public double getRK()
	{
		int rk = data.getInt();
		// rk >> 2 keeps the sign, e.g. 0x192 gives 100 and 0x193 gives 1.0; bit 1 clear,
		// 0x3FF00000 gives 1.0.
		double value = (rk & 2) != 0 ? rk >> 2 : Double.longBitsToDouble((long) (rk & 0xFFFFFFFC) << 32);
		return (rk & 1) != 0 ? value / 100 : value;
	}

	public double getDouble()
	{
		return data.getDouble();
	}

	/** The next string of length characters: a flags byte whose bit 0 marks 16-bit characters, then the characters. */
	public String readString(int length)
	{
		boolean wide = (get() & 1) != 0;
		// length counts characters, so 16-bit text takes twice as many bytes; the flags byte is
		// not counted.
		byte[] chars = new byte[wide ? length * 2 : length];
		data.get(chars);
		return new String(chars, wide ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
	}

	public void skip(int count)
	{
		// A position past the limit throws IllegalArgumentException.
		data.position(data.position() + count);
	}
}
