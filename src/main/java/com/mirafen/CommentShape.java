package com.mirafen;

import gfx.GenericColor;

import drawing.escher.TextShape;
import drawing.escher.ClientAnchor;
import gfx.FillFormat;
import drawing.escher.ShapeImpl;

import R.AnchoredObject;
import spreadsheet.SheetShapeAnchor;
import core.ShapeAnchor;
import core.ShapeFormatImpl;
import R.Worksheet;

import java.awt.Color;

/**
 * CommentShape represents a comment (a special shape).
 */
public class CommentShape
{
	private ShapeImpl delegate;

	CommentShape(ShapeImpl delegate)
	{
		this.delegate = delegate;
	}

	ShapeImpl getDelegate()
	{
		return delegate;
	}

	/**
	 * Gets the row of this comment
	 *
	 * @return the row of this comment
	 */
	public short getRow()
	{
		// Row, column and author all cast the delegate to CommentShapeImpl, so any other ShapeImpl
		// throws ClassCastException here.
		return ((TextShape)delegate).getRow();
	}

	/**
	 * Sets the row of this comment
	 *
	 * @param row row of this comment
	 */
	public void setRow(short row)
	{
		((TextShape)delegate).setRow(row);
	}

	/**
	 * Gets the column of this comment
	 *
	 * @return column of this comment
	 */
	public short getCol()
	{
		return ((TextShape)delegate).getCol();
	}

	/**
	 * Sets the column of this comment
	 *
	 * @param col column of this comment
	 */
	public void setCol(short col)
	{
		((TextShape)delegate).setCol(col);
	}

	/**
	 * Gets the author who created this comment
	 *
	 * @return the author who created this comment
	 */
	public String getAuthor()
	{
		return ((TextShape)delegate).getAuthor();
	}

	/**
	 * Sets the author for this comment
	 *
	 * @param author the author who created this comment
	 */
	public void setAuthor(String author)
	{
		((TextShape)delegate).setAuthor(author);
	}

	/**
	 * Gets the text of this comment
	 *
	 * @return the text of this comment
	 */
	public String getText()
	{
		return delegate.getText();
	}

	/**
	 * Sets the text of this comment
	 *
	 * @param text the text of this comment
	 */
	public void seText(String text)
	{
		delegate.setText(text);
	}

	/**
	 * Sets the text format for the specified range.
	 *
	 * @param format the format whose font is applied
	 * @param ms start of the range
	 * @param me end of the range
	 */
	public void setTextSelection(CellFormat format, int ms, int me) throws Exception
	{
		// Without a client textbox the call does nothing and raises no error, so the font is
		// silently not applied.
		if(delegate.hasClientTextbox())
		{
			delegate.m_ct.getMFText().setFont(format.getFont(), ms, me);
		}
	}

	/**
	 * Sets the comment position (in coordinates relative to the workbook).
	 *
	 * @param x1 position of the left side of this object in points
	 * @param y1 position of the top of this object in points
	 * @param x2 position of the right side of this object in points
	 * @param y2 position of the bottom of this object in points
	 */
	public void setPosition(double x1, double y1, double x2, double y2) throws Exception
	{
		AnchoredObject anchor = (AnchoredObject)delegate.getClientAnchorReadOnly();
		SheetShapeAnchor anchorHelper = new SheetShapeAnchor(anchor, Worksheet.fromDrawingClient(delegate.m_dg.getClient()));

		anchorHelper.setPosition(x1, y1, x2, y2);
		// The current anchor is used only to compute the new one. A fresh AnchoredObject is built
		// and installed directly; the fetched anchor is not edited.
		anchor = new AnchoredObject(anchorHelper, null);

		delegate.setClientAnchorDirect(anchor);
	}

	/**
	 * Gets the position of this comment
	 *
	 * @return <code>ShapePos</code> including x1, y1 (upper left position) and x2, y2(lower right position).
	 * @see ShapePos
	 */
	public ShapePos getPosition()
	{
		ClientAnchor anchor = delegate.getClientAnchorReadOnly();
		ShapeAnchor anchorHelper = new SheetShapeAnchor((AnchoredObject)anchor, Worksheet.fromDrawingClient(delegate.m_dg.getClient()));

		// The anchor's left and top give the upper-left corner, and its right and bottom give the
		// lower-right corner.
		GRObjectPos pos = new GRObjectPos(anchorHelper.getLeft(), anchorHelper.getTop(), anchorHelper.getRight(), anchorHelper.getBottom());
		return new ShapePos(pos);
	}

	protected ShapeFormat getFormat() throws Exception
	{
		ShapeFormatImpl shapeFormat = (ShapeFormatImpl)Worksheet.fromDrawingClient(delegate.m_dg.getClient())
			.getDrawingClient().createShapeFormat(delegate.m_dg.m_dgg);

		return new ShapeFormat(shapeFormat, (short)2);
	}

	protected void setFormat(ShapeFormat format)
	{
		Worksheet.fromDrawingClient(delegate.m_dg.getClient());
		format.getShape().get(delegate);
	}

	public void setFill(Color c)
	{
		ShapeFormatImpl shapeFormat = (ShapeFormatImpl)Worksheet.fromDrawingClient(delegate.m_dg.getClient())
			.getDrawingClient().createShapeFormat(delegate.m_dg.m_dgg);

		FillFormat fill = shapeFormat.fill();
		// Color.getRGB packs alpha into the top byte along with red, green and blue. A null colour
		// throws NullPointerException.
		GenericColor clr = new GenericColor(c.getRGB(), false);
		// Solid is chosen before the fore colour is set. The format is then handed to the shape by
		// get(delegate), the same call setFormat uses.
		fill.setSolid();
		fill.setForeColor(clr);

		shapeFormat.get(delegate);
	}
}
