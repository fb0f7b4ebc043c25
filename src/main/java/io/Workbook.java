package io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The stream that the text of a range is written to, named after the "Workbook" stream of a file. */
public class Workbook extends FilterOutputStream
{
	public Workbook(OutputStream out)
	{
		super(out);
	}

	/**
	 * Passes the whole slice on at once; FilterOutputStream would write it one byte at a time.
	 */
	@Override
	public void write(byte[] bytes, int offset, int length) throws IOException
	{
		out.write(bytes, offset, length);
	}
}
