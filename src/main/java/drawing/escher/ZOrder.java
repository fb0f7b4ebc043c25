package drawing.escher;

import base.EnumType;

/** A move of a shape in the z-order of its group. */
public final class ZOrder extends EnumType
{
	/**
	 * Only these four exist, since the constructor is private.
	 */
	public static final ZOrder eBringForward = new ZOrder((short)0);
	public static final ZOrder eBringToFront = new ZOrder((short)1);
	public static final ZOrder eSendBackward = new ZOrder((short)2);
	public static final ZOrder eSendToBack = new ZOrder((short)3);

	private final short value;

	private ZOrder(short value)
	{
		this.value = value;
	}

	public short getValue()
	{
		return value;
	}
}
