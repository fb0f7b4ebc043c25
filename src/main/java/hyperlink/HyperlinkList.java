package hyperlink;

import R.Worksheet;
import model.HyperlinkImpl;

/** The hyperlinks of a sheet that meet a range. */
public class HyperlinkList
{
	private final java.util.ArrayList<HyperlinkImpl> links = new java.util.ArrayList<>();

	/** The hyperlinks of sheet that meet the range, or null when there are none. */
	public static HyperlinkList getHyperlinks(Worksheet sheet, int row1, int col1, int row2, int col2)
	{
		// Made only at the first match, so a range without links gives null, never an empty list.
		HyperlinkList list = null;
		for (int i = 0; i < sheet.getHyperlinkCount(); i++)
		{
			HyperlinkImpl link = sheet.getHyperlink(i);
			// Any overlap counts; the link need not lie wholly inside the range.
			if (link.getBounds().intersects(row1, col1, row2, col2))
			{
				if (list == null)
					list = new HyperlinkList();
				list.links.add(link);
			}
		}
		return list;
	}

	public int getHyperlinkCount()
	{
		return links.size();
	}

	public HyperlinkImpl getHyperlink(int index)
	{
		return links.get(index);
	}
}
