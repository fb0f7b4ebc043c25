package R;

import drawing.escher.ShapeImpl;
import drawing.escher.ShapeUtil;
import drawing.escher.TextShape;

import packaging.XmlUtil;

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
		// For example "position:absolute;margin-left:59.25pt;margin-top:1.5pt;width:108pt;
		// height:59.25pt;z-index:1;visibility:hidden", the lengths in points.
		double left = 0, top = 0, width = 0, height = 0;
		// Only margin-left or margin-top places the shape. Width or height alone leaves the anchor
		// as it was.
		boolean placed = false;
		for (String item : XmlUtil.getAttribute(xml, "style").split(";"))
		{
			int colon = item.indexOf(':');
			// Items with no colon, such as the empty one after a trailing ';', are skipped.
			if (colon < 0)
				continue;
			String name = item.substring(0, colon).trim(), value = item.substring(colon + 1).trim();
			switch (name)
			{
			case "margin-left": left = points(value); placed = true; break;
			case "margin-top": top = points(value); placed = true; break;
			case "width": width = points(value); break;
			case "height": height = points(value); break;
			// Any value but "hidden" makes the shape visible.
			case "visibility": shape.m_visible = !"hidden".equals(value); break;
			}
		}
		if (placed)
		{
			// Built from the old anchor. setAnchor also keeps its move and size flags.
			spreadsheet.SheetShapeAnchor anchor = new spreadsheet.SheetShapeAnchor((AnchoredObject) shape.getClientAnchorReadOnly(), sheet);
			// For example, a margin-left of 59.25pt and a width of 108pt give a right edge of
			// 167.25.
			anchor.setPosition(left, top, left + width, top + height);
			setAnchor(shape, new AnchoredObject(anchor, sheet));
		}
	}

	// A VML length in points: pt, px (96 to the inch) or in.
	private static double points(String value)
	{
		if (value.endsWith("px"))
			return Double.parseDouble(value.substring(0, value.length() - 2)) * 0.75;
		if (value.endsWith("in"))
			return Double.parseDouble(value.substring(0, value.length() - 2)) * 72;
		// A bare number is taken as points. Text that is not a number throws
		// NumberFormatException.
		return Double.parseDouble(value.endsWith("pt") ? value.substring(0, value.length() - 2) : value);
	}

	/** The fill colour from the fillcolor attribute. */
	protected void parseFillColor(Element xml, ShapeImpl shape)
	{
		// "#ffffe1", or a system colour with its palette index, such as "infoBackground [80]".
		String value = XmlUtil.getAttribute(xml, "fillcolor");
		if (value == null)
			value = XmlUtil.getAttribute(xml, "fillColor");
		// System colours are skipped, and the shape keeps the fill it had.
		if (value == null || !value.startsWith("#"))
			return;
		// At most six hex digits after '#' are taken. A short form "#fe1" becomes "ffee11".
		String hex = value.substring(1, Math.min(value.length(), 7)).trim();
		if (hex.length() == 3)
			hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
		shape.putBool((short) 443, true);
		shape.putInt((short) 385, ShapeUtil.getMsoColor(null, Integer.parseInt(hex, 16)));
	}

	/** The v:textbox element; its text goes through parseText. */
	protected void parseTextbox(Element xml, ShapeImpl shape)
	{
		parseText(xml, shape);
	}

	/** The x:ClientData element: anchor and cell, with the control settings through parseControlData. */
	protected void parseClientData(Element xml, ShapeImpl shape)
	{
		// Left column, offset, top row, offset, right column, offset, bottom row, offset; the
		// offsets in pixels of 15 twips.
		Element anchorData = XmlUtil.getChildNodeByTagName(xml, "x:Anchor");
		if (anchorData != null)
		{
			String[] parts = XmlUtil.getValue(anchorData).split(",");
			int[] at = new int[8];
			// Fewer than eight parts throw ArrayIndexOutOfBoundsException, and parts that are not
			// numbers throw NumberFormatException.
			for (int i = 0; i < 8; i++)
				at[i] = Integer.parseInt(parts[i].trim());
			AnchoredObject anchor = new AnchoredObject();
			// Passed as top row, left column, bottom row, right column.
			anchor.set(at[2], at[0], at[6], at[4]);
			// An offset of 7 pixels is kept as 105 twips.
			anchor.m_nC1 = (short) (at[1] * 15);
			anchor.m_nR1 = (short) (at[3] * 15);
			anchor.m_nC2 = (short) (at[5] * 15);
			anchor.m_nR2 = (short) (at[7] * 15);
			setAnchor(shape, anchor);
		}
		Element row = XmlUtil.getChildNodeByTagName(xml, "x:Row");
		Element col = XmlUtil.getChildNodeByTagName(xml, "x:Column");
		// A cell is set only when both x:Row and x:Column are present.
		if (shape instanceof TextShape && row != null && col != null)
		{
			((TextShape) shape).setRow((short) Integer.parseInt(XmlUtil.getValue(row).trim()));
			((TextShape) shape).setCol((short) Integer.parseInt(XmlUtil.getValue(col).trim()));
		}
		// The element only shows a shape; without it, the visibility from the style stays.
		if (XmlUtil.getChildNodeByTagName(xml, "x:Visible") != null)
			shape.m_visible = true;
		parseControlData(xml, shape);
	}

	// Places shape by anchor, keeping how it follows its cells.
	private static void setAnchor(ShapeImpl shape, AnchoredObject anchor)
	{
		AnchoredObject old = (AnchoredObject) shape.getClientAnchorReadOnly();
		if (old != null)
		{
			anchor.m_bDontMove = old.m_bDontMove;
			anchor.m_bDontSize = old.m_bDontSize;
		}
		try
		{
			shape.setClientAnchorDirect(anchor);
		}
		catch (core.NotAllowedException e)
		{
			// Rethrown unchecked, so a refused anchor ends the parse.
			throw new IllegalStateException(e);
		}
	}

	protected void parseText(Element xml, ShapeImpl shape)
	{
		shape.setText(XmlUtil.getValue(xml).trim());
	}

	/** The links of a control: x:FmlaLink its cell, x:FmlaRange its items, x:Checked its state. */
	protected void parseControlData(Element xml, ShapeImpl shape)
	{
		if (!(shape instanceof ComboBox))
			return;
		ComboBox control = (ComboBox) shape;
		Element link = XmlUtil.getChildNodeByTagName(xml, "x:FmlaLink");
		if (link != null)
			control.setCellLink(XmlUtil.getValue(link).trim());
		Element range = XmlUtil.getChildNodeByTagName(xml, "x:FmlaRange");
		if (range != null)
			control.setRange(XmlUtil.getValue(range).trim());
		Element checked = XmlUtil.getChildNodeByTagName(xml, "x:Checked");
		// Any value but "0" checks the box. A check box gets here only if it is also a ComboBox.
		if (checked != null && shape instanceof CheckBoxField)
			((CheckBoxField) shape).setCheckedValue(!"0".equals(XmlUtil.getValue(checked).trim()));
	}
}
