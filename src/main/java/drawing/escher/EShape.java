package drawing.escher;

import base.EnumType;

/** The kind of a shape, as the shape API gives it: the shape's type number (4 a group). */
public final class EShape extends EnumType
{
	private final short value;

	/**
	 * Package-private, so only code of this package makes values.
	 */
	EShape(short value)
	{
		this.value = value;
	}

	public short getValue()
	{
		return value;
	}
}
