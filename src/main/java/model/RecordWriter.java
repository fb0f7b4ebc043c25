package model;

import core.TextRun;

/** Writes one BIFF record: start, the fields in order, then write. */
public class RecordWriter
{
	/** Begins a record of the given type. */
	public void start(int type)
	{
		throw new UnsupportedOperationException("#21");
	}

	public void put(byte value)
	{
		throw new UnsupportedOperationException("#21");
	}

	public void putShort(short value)
	{
		throw new UnsupportedOperationException("#21");
	}

	public void putInt(int value)
	{
		throw new UnsupportedOperationException("#21");
	}

	public void putDouble(double value)
	{
		throw new UnsupportedOperationException("#21");
	}

	public void putZeros(int count)
	{
		throw new UnsupportedOperationException("#21");
	}

	public void clearPrepareString()
	{
		throw new UnsupportedOperationException("#21");
	}

	/** Encodes text for the next writeString; returns its length in characters. */
	public int prepareString(TextRun text)
	{
		throw new UnsupportedOperationException("#21");
	}

	public void writeString()
	{
		throw new UnsupportedOperationException("#21");
	}

	/** Ends the record and writes it out. */
	public void write()
	{
		throw new UnsupportedOperationException("#21");
	}
}
