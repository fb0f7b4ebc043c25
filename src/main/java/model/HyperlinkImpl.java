package model;

import R.CellRange;
import R.HyperlinkApi;
import R.MergedRange;
import R.RangeAnchor;
import R.Worksheet;

import app.gfx.RTree;

/** A hyperlink over a range of cells of a sheet, an entry of its list of links: its target, its kind and its tool tip. */
public class HyperlinkImpl extends U.SheetEntry
{
	/** The kind of the anchors that keep hyperlinks over their cells. */
	public static final RTree.Item.EType eHyperlink = new RTree.Item.EType(false);

	private final Worksheet sheet;
	/** The cells of the link: the anchor that moves with them. */
	private final Anchor bounds;
	private final int type;
	private final String linkString;
	private final String toolTip;
	private HyperlinkApi api;

	/** A link of type -1 to 5 (3 and 4 link to files) over the range of sheet. */
	public HyperlinkImpl(Worksheet sheet, int row1, int col1, int row2, int col2, int type, String linkString, String toolTip)
	{
		this.sheet = sheet;
		// The bounds are an anchor, not a fixed range, so getBounds follows the cells as they
		// move.
		this.bounds = new Anchor(sheet, row1, col1, row2, col2);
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

	/** The text that the tool tip of the link shows: its own, else the link. */
	public String getToolTipText()
	{
		// An empty tool tip counts as none, so "" shows the qualified link instead.
		return toolTip != null && toolTip.length() != 0 ? toolTip : getQualifiedLink();
	}

	/**
	 * The kind of the link, with the kinds that the link string implies resolved: type -1 leaves
	 * it to the string, which names a place in the book (#place), an address with a scheme (1) or
	 * a file, absolute (3) or relative (4).
	 */
	public int getQualifiedType()
	{
		if (type != -1)
			return type;
		// A leading # marks a place in the book, whatever follows it.
		if (linkString.startsWith("#"))
			return 0;
		// Any scheme written with :// counts as a web address, and so does mailto:.
		if (linkString.indexOf("://") >= 0 || linkString.startsWith("mailto:"))
			return 1;
		String file = getFileName(linkString);
		// A path starting with two backslashes counts as absolute (3) even where File.isAbsolute
		// says otherwise, as on non-Windows systems.
		return file != null && new java.io.File(file).isAbsolute() || linkString.startsWith("\\\\") ? 3 : 4;
	}

	/**
	 * The link as it is followed: a place in the book without the # that marks it, an address
	 * on the web with its scheme, a file as it is named.
	 */
	public String getQualifiedLink()
	{
		int kind = getQualifiedType();
		if (kind == 0)
			return linkString.startsWith("#") ? linkString.substring(1) : linkString;
		if (kind == 1 && linkString.indexOf(':') < 0)
			return "http://" + linkString;
		return linkString;
	}

	/** The anchor that keeps the link over its cells. */
	public RangeAnchor getAnchor()
	{
		return bounds;
	}

	/** The link as the programming interface hands it out, made once. */
	public HyperlinkApi getAPI()
	{
		// Made at the first call and kept, so every caller gets the same object.
		if (api == null)
			api = new HyperlinkApi(this);
		return api;
	}

	/** The name of the file that a link string names, or null when it names none. */
	public static String getFileName(String linkString)
	{
		if (linkString == null)
			return null;
		int place = linkString.indexOf('#');
		// Everything from the first # on is the place, e.g. book.xls#Sheet1!A1 names book.xls.
		String file = (place < 0 ? linkString : linkString.substring(0, place)).trim();
		// A string that is only a place, e.g. #A1, or only blanks names no file.
		return file.length() == 0 ? null : file;
	}

	/** The cells of a link among the anchors of its sheet: they move, and go, with the cells. */
	private static class Anchor extends MergedRange
	{
		Anchor(Worksheet sheet, int row1, int col1, int row2, int col2)
		{
			// eHyperlink tags the anchor as a hyperlink's among the anchors of the sheet.
			super(sheet, row1, col1, row2, col2, eHyperlink, 0);
		}
	}
}
