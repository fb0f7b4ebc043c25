package drawing.escher;

import core.CloneContext;

/** A cell comment: a text shape that belongs to a cell and names its author. */
public class TextShape extends ShapeImpl
{
	private short row;
	private short col;
	private String author;

	/** A new comment over anchor; a comment is hidden until it is shown, as its cell's mark is. */
	public TextShape(ShapeContainer drawing, ClientAnchor anchor)
	{
		// The shape's type is (short) 1.
		super(drawing, anchor, (short) 1);
		m_eShape = 4;
		m_visible = false;
	}

	protected TextShape(TextShape shape, CloneContext copyInfo)
	{
		super(shape, copyInfo);
		row = shape.row;
		col = shape.col;
		// row and col carry over, so the copy belongs to the same cell until they are set.
		author = shape.author;
	}

	@Override
	protected core.Copyable copy(CloneContext copyInfo)
	{
		return new TextShape(this, copyInfo);
	}

	@Override
	public boolean isAllowText()
	{
		// A comment always takes text.
		return true;
	}

	public short getRow()
	{
		return row;
	}

	public void setRow(short row)
	{
		// The row is stored as given, with no range check.
		this.row = row;
	}

	public short getCol()
	{
		return col;
	}

	public void setCol(short col)
	{
		this.col = col;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}
}
