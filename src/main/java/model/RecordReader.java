package model;

/** Reads the fields of one BIFF record in order. */
public class RecordReader
{
	/** The next byte, unsigned. */
	public int get()
	{
		throw new UnsupportedOperationException("#21");
	}

	public short getShort()
	{
		throw new UnsupportedOperationException("#21");
	}

	public int getInt()
	{
		throw new UnsupportedOperationException("#21");
	}

	/** The next 4 bytes as an RK number. */
	public double getRK()
	{
		throw new UnsupportedOperationException("#21");
	}

	public double getDouble()
	{
		throw new UnsupportedOperationException("#21");
	}

	/** The next string of length characters. */
	public String readString(int length)
	{
		throw new UnsupportedOperationException("#21");
	}

	public void skip(int count)
	{
		throw new UnsupportedOperationException("#21");
	}
}
