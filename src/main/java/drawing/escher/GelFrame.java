package drawing.escher;

import java.nio.ByteBuffer;

/** A set of shape properties read apart from any shape. */
public class GelFrame
{
	/** The values read, by property id, as a shape keeps them. */
	private final java.util.HashMap<Short, Object> values = new java.util.HashMap<>();

	/** Reads count properties of an OfficeArt property record. */
	public void readProperties(ByteBuffer data, DrawingGroup dgg, int count) throws Exception
	{
		// The values go into this frame's own map, apart from any shape.
		ShapeBase.readProperties(data, count, values);
	}
}
