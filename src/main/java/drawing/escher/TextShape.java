package drawing.escher;

import core.CloneContext;

/** A cell comment: a text shape that belongs to a cell and names its author. */
public class TextShape extends ShapeImpl
{
	private short row;
	private short col;
	private String author;

	protected TextShape(TextShape shape, CloneContext copyInfo)
	{
		super(shape, copyInfo);
		row = shape.row;
		col = shape.col;
		author = shape.author;
	}

	@Override
	public boolean isAllowText()
	{
		return true;
	}

	public short getRow()
	{
		return row;
	}

	public void setRow(short row)
	{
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
