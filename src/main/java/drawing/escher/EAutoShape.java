package drawing.escher;

import base.EnumType;

/** A preset auto shape outline, by its auto shape type number. */
public final class EAutoShape extends EnumType
{
	private final short value;

	/**
	 * Package-private, so only code of this package makes values.
	 */
	EAutoShape(short value)
	{
		this.value = value;
	}

	public short getValue()
	{
		return value;
	}
}
