package model;

import core.TextRun;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.record.UnknownRecord;

/** Writes one BIFF record: start, the fields in order, then write. */
public class RecordWriter
{
	/** The data of a BIFF8 record, little-endian, at most 8224 bytes long. */
	private final ByteBuffer data = ByteBuffer.allocate(8224).order(ByteOrder.LITTLE_ENDIAN);
	private final List<UnknownRecord> records;
	private int type;
	/** The string that the next writeString writes: its flags byte, then its characters. */
	private byte[] prepared;

	/** A writer that adds each finished record to records. */
	public RecordWriter(List<UnknownRecord> records)
	{
		this.records = records;
	}

	/** Begins a record of the given type. */
	public void start(int type)
	{
		this.type = type;
		// clear resets only the position; old bytes stay, but write copies just up to the
		// position.
		data.clear();
	}

	public void put(byte value)
	{
		// More than 8224 bytes in one record throws BufferOverflowException.
		data.put(value);
	}

	public void putShort(short value)
	{
		data.putShort(value);
	}

	public void putInt(int value)
	{
		data.putInt(value);
	}

	public void putDouble(double value)
	{
		data.putDouble(value);
	}

	public void putZeros(int count)
	{
		data.put(new byte[count]);
	}

	public void clearPrepareString()
	{
		prepared = null;
	}

	/**
	 * Encodes text for the next writeString; returns its length in characters. Text whose characters
	 * all fit in 8 bits is written in 8 bits, else in 16.
	 */
	public int prepareString(TextRun text)
	{
		String chars = text.toString();
		// The whole text is tested, so one character above U+00FF makes every character 16-bit,
		// e.g. "aé€" takes 7 bytes with its flag.
		boolean wide = !StandardCharsets.ISO_8859_1.newEncoder().canEncode(chars);
		byte[] bytes = chars.getBytes(wide ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
		prepared = new byte[bytes.length + 1];
		prepared[0] = (byte) (wide ? 1 : 0);
		System.arraycopy(bytes, 0, prepared, 1, bytes.length);
		// Characters, not bytes: "aé€" returns 3 though it takes 7 bytes.
		return chars.length();
	}

	public void writeString()
	{
		// prepareString must come first; prepared is kept, so a second call writes the same text
		// again.
		data.put(prepared);
	}

	/** Ends the record and writes it out. */
	public void write()
	{
		// Copies only the bytes written, so the record's length is the position, not 8224.
		records.add(new UnknownRecord(type, Arrays.copyOf(data.array(), data.position())));
	}
}
