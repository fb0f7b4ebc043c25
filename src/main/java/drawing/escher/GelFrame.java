package drawing.escher;

import java.nio.ByteBuffer;

/** A set of shape properties read apart from any shape. */
public class GelFrame
{
	/** Reads count properties of an OfficeArt property record. */
	public void readProperties(ByteBuffer data, DrawingGroup dgg, int count) throws Exception
	{
		throw new UnsupportedOperationException("#21");
	}
}
