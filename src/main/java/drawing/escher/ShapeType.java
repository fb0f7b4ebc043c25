package drawing.escher;

import base.EnumType;

/** The kind of a new shape, as the drawing API takes it. */
public final class ShapeType extends EnumType
{
	private final short value;

	/**
	 * Package-private, so only this package makes shape types.
	 */
	ShapeType(short value)
	{
		this.value = value;
	}

	public short getValue()
	{
		return value;
	}
}
