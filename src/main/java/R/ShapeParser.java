package R;

import drawing.escher.ShapeImpl;

import org.w3c.dom.Element;

/**
 * Reads the parts of a VML shape element common to all shapes into a shape of the sheet.
 */
public abstract class ShapeParser
{
	/** The sheet whose drawing gets the shapes. */
	protected Worksheet sheet;

	/** Position, size and visibility from the style attribute. */
	protected void parseStyle(Element xml, ShapeImpl shape)
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The fill colour from the fillcolor attribute. */
	protected void parseFillColor(Element xml, ShapeImpl shape)
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The v:textbox element; its text goes through parseText. */
	protected void parseTextbox(Element xml, ShapeImpl shape)
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The x:ClientData element: anchor and cell, with the control settings through parseControlData. */
	protected void parseClientData(Element xml, ShapeImpl shape)
	{
		throw new UnsupportedOperationException("#18");
	}

	protected void parseText(Element xml, ShapeImpl shape)
	{
		throw new UnsupportedOperationException("#18");
	}

	protected void parseControlData(Element xml, ShapeImpl shape)
	{
		throw new UnsupportedOperationException("#18");
	}
}
