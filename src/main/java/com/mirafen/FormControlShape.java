/*
 * Exposes a form-control drawing shape so callers can set its source range, linked cell and text.
 * The range and link setters cast the underlying shape to ComboBox before delegating to it.
 */
package com.mirafen;

import R.ComboBox;

public class FormControlShape extends  ShapeObj
{
	public static final short CheckBox=11;
	public static final short ListBox=18;
	public static final short CombBox=20;

	FormControlShape(GRObject grObject, short shapeType)
	{
		super(grObject, shapeType);
	}

	public void setCellRange(String range)
	{
		ComboBox combo = (ComboBox)grObject.getShapeImpl();
		combo.setRange(range);
	}

	public void setCellLink(String cr)
	{
		ComboBox combo = (ComboBox)grObject.getShapeImpl();
		combo.setCellLink(cr);
	}

	public String getText()
	{
		return grObject.getShapeImpl().getText();
	}

	public void seText(String text)
	{
		grObject.getShapeImpl().setText(text);
		// Each text change also reapplies vertical alignment value 1 to the shape's text.
		grObject.getShapeImpl().m_ct.getMFText().setVerticalAlignment(1);
	}
}
