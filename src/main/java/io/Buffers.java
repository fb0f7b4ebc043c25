package io;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Byte buffers over the little-endian data of binary records. */
public class Buffers
{
	public static ByteBuffer wrap(byte[] bytes)
	{
		// The bytes are shared, not copied; little-endian order matches the record fields.
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}
}
