package base;

/** A 16-byte identifier. */
public class Guid
{
	/**
	 * The array is final: its length stays 16, and only the bytes inside change.
	 */
	public final byte[] m_bytes = new byte[16];
}
