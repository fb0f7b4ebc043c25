package model;

import R.CellRange;
import R.HyperlinkApi;
import R.RangeAnchor;
import R.Worksheet;

/** A hyperlink over a range of cells of a sheet: its target, its kind and its tool tip. */
public class HyperlinkImpl
{
	private final Worksheet sheet;
	private final CellRange bounds;
	private final int type;
	private final String linkString;
	private final String toolTip;

	/** A link of type -1 to 5 (3 and 4 link to files) over the range of sheet. */
	public HyperlinkImpl(Worksheet sheet, int row1, int col1, int row2, int col2, int type, String linkString, String toolTip)
	{
		this.sheet = sheet;
		this.bounds = new CellRange(row1, col1, row2, col2);
		this.type = type;
		this.linkString = linkString;
		this.toolTip = toolTip;
	}

	public CellRange getBounds()
	{
		return bounds;
	}

	public int getType()
	{
		return type;
	}

	public String getLinkString()
	{
		return linkString;
	}

	public String getToolTipString()
	{
		return toolTip;
	}

	/** The text that the tool tip of the link shows. */
	public String getToolTipText()
	{
		throw new UnsupportedOperationException("#17");
	}

	/** The kind of the link, with the kinds that the link string implies resolved. */
	public int getQualifiedType()
	{
		throw new UnsupportedOperationException("#17");
	}

	/** The link as it is followed: the link string completed by the kind of link. */
	public String getQualifiedLink()
	{
		throw new UnsupportedOperationException("#17");
	}

	/** The anchor that keeps the link over its cells. */
	public RangeAnchor getAnchor()
	{
		throw new UnsupportedOperationException("#17");
	}

	public HyperlinkApi getAPI()
	{
		throw new UnsupportedOperationException("#17");
	}

	/** The name of the file that a link string names, or null when it names none. */
	public static String getFileName(String linkString)
	{
		throw new UnsupportedOperationException("#17");
	}
}
