package R;

import drawing.escher.ShapeImpl;

import java.io.StringWriter;

/**
 * Writes shapes of a sheet's drawing as VML markup.
 */
public abstract class ShapeSerializer
{
	/** Writes the v:shapetype that the shapes of this serializer refer to. */
	public abstract void SerializeShapeType(StringWriter writer);

	public abstract void Serialize(StringWriter writer, ShapeImpl shapeImpl, ShapeWriteContext writeContext);

	/**
	 * The x:Anchor text of the shape: left column, offset, top row, offset, right column, offset,
	 * bottom row, offset, e.g. 0, 15, 0, 7, 6, 47, 2, 23.
	 */
	protected String GetAnchorValue(ShapeImpl shapeImpl)
	{
		// The offsets are kept in twips and written in pixels of 15 twips.
		AnchoredObject anchor = (AnchoredObject) shapeImpl.getClientAnchorReadOnly();
		// Integer division rounds down: 110 twips are written as 7, which reads back as 105.
		return anchor.getCol1() + ", " + anchor.m_nC1 / 15 + ", " + anchor.getRow1() + ", " + anchor.m_nR1 / 15 + ", "
				+ anchor.getCol2() + ", " + anchor.m_nC2 / 15 + ", " + anchor.getRow2() + ", " + anchor.m_nR2 / 15;
	}
}
