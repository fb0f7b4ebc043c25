/*
 * Holds the print settings of one worksheet: margins, what prints besides the cells, paper, scale
 * and fitting, page order, headers and footers, and the manual page breaks. init sets the defaults
 * for a locale. When a sheet is copied through a clone context, newInstance makes a layout bound
 * to the destination sheet and copy then fills it from the source. The setters store their value
 * as given, with no range check, and leave the modified flag alone. The page break lists and the
 * OpenXML header and footer object are final, owned by this layout and handed out live by their
 * getters, so callers change them in place.
 */
package R;

public class SheetLayout implements SheetOptions, core.CellCopyable, M.PrintSetup
{
	/** The print settings of sheet. */
	public SheetLayout(Worksheet sheet)
	{
		m_sheet = sheet;
	}

	/**
	 * Used only by newInstance, to find the sheet that the copy belongs to.
	 */
	private final Worksheet m_sheet;

	/** The settings for the sheet that the context copies the sheet of these to. */
	public core.CellCopyable newInstance(core.CloneContext context)
	{
		// The new layout holds zero, false and null settings and empty break lists until copy is
		// called on it with the source as state.
		return new SheetLayout((Worksheet) CopyUtil.getDstCopy(m_sheet, context));
	}

	/** Takes every setting of state. */
	public void copy(core.CellState state, core.CloneContext context)
	{
		// state must be a SheetLayout, or the cast throws ClassCastException.
		SheetLayout src = (SheetLayout) state;
		m_dBottomPageMargin = src.m_dBottomPageMargin;
		m_dHeaderPageMargin = src.m_dHeaderPageMargin;
		m_dFooterPageMargin = src.m_dFooterPageMargin;
		m_dLeftPageMargin = src.m_dLeftPageMargin;
		m_dRightPageMargin = src.m_dRightPageMargin;
		m_dTopPageMargin = src.m_dTopPageMargin;
		m_bShowGridLines = src.m_bShowGridLines;
		m_bShowRowHeadings = src.m_bShowRowHeadings;
		m_bShowColHeadings = src.m_bShowColHeadings;
		m_bHorizontalCentered = src.m_bHorizontalCentered;
		m_bVerticalCentered = src.m_bVerticalCentered;
		m_nPaperSize = src.m_nPaperSize;
		m_nScale = src.m_nScale;
		m_nFirstPageNumber = src.m_nFirstPageNumber;
		m_nFitToWidth = src.m_nFitToWidth;
		m_nFitToHeight = src.m_nFitToHeight;
		m_bFitToPage = src.m_bFitToPage;
		m_bAutoPageNumbering = src.m_bAutoPageNumbering;
		m_nPaperWidth = src.m_nPaperWidth;
		m_nPaperHeight = src.m_nPaperHeight;
		m_bLeftToRight = src.m_bLeftToRight;
		m_bLandscape = src.m_bLandscape;
		m_bNoColor = src.m_bNoColor;
		m_nNumberOfCopies = src.m_nNumberOfCopies;
		m_header = src.m_header;
		m_footer = src.m_footer;
		// The break lists are final and each was built with its own layout, so their contents are
		// copied rather than sharing the source's lists.
		m_rowBreaks.copy(src.m_rowBreaks);
		m_colBreaks.copy(src.m_colBreaks);
		// m_headerFooter is final, so its fields are copied one by one; assigning the source's
		// object would not compile.
		m_headerFooter.alignWithMargins = src.m_headerFooter.alignWithMargins;
		m_headerFooter.differentFirst = src.m_headerFooter.differentFirst;
		m_headerFooter.differentOddEven = src.m_headerFooter.differentOddEven;
		m_headerFooter.scaleWithDoc = src.m_headerFooter.scaleWithDoc;
		m_headerFooter.evenHeader = src.m_headerFooter.evenHeader;
		m_headerFooter.evenFooter = src.m_headerFooter.evenFooter;
		m_headerFooter.firstHeader = src.m_headerFooter.firstHeader;
		m_headerFooter.firstFooter = src.m_headerFooter.firstFooter;
		// The modified flag is taken over too, so a copy counts as changed exactly when its source
		// did.
		m_bModified = src.m_bModified;
	}

	/** Sets every setting to its default for the locale. */
	public void init(core.LocaleInfo locale)
	{
		// Margins in inches.
		m_dLeftPageMargin = m_dRightPageMargin = 0.7;
		m_dTopPageMargin = m_dBottomPageMargin = 0.75;
		m_dHeaderPageMargin = m_dFooterPageMargin = 0.3;
		// By default a printout shows only the cells: no grid lines and no row or column headings.
		m_bShowGridLines = m_bShowRowHeadings = m_bShowColHeadings = false;
		m_bHorizontalCentered = m_bVerticalCentered = false;
		// Letter paper (1) in the United States and Canada, A4 (9) elsewhere.
		int lcid = locale.m_lcidUI;
		m_nPaperSize = (short) (lcid == 0x0409 || lcid == 0x1009 || lcid == 0x0c0c ? 1 : 9);
		m_nScale = 100;
		m_nFirstPageNumber = 1;
		// One page across and one down, which only applies once m_bFitToPage is set.
		m_nFitToWidth = m_nFitToHeight = 1;
		m_bFitToPage = false;
		m_bAutoPageNumbering = true;
		// 0 because the paper is a numbered size, not 256.
		m_nPaperWidth = m_nPaperHeight = 0;
		// Pages go down first, then over.
		m_bLeftToRight = false;
		m_bLandscape = false;
		m_bNoColor = false;
		m_nNumberOfCopies = 1;
		m_header = m_footer = null;
		// init leaves the page breaks and the OpenXML header and footer settings as they are;
		// clear is what empties those.
		m_bModified = false;
	}

	/** Drops the page breaks, the headers and the footers. */
	public void clear()
	{
		// Margins, paper, scale, the OpenXML flags such as differentFirst and the modified flag
		// all stay as they were.
		m_rowBreaks.clear();
		m_colBreaks.clear();
		m_header = m_footer = null;
		m_headerFooter.evenHeader = m_headerFooter.evenFooter = null;
		m_headerFooter.firstHeader = m_headerFooter.firstFooter = null;
	}

	private double m_dBottomPageMargin;
	private double m_dHeaderPageMargin;
	private double m_dFooterPageMargin;
	private double m_dLeftPageMargin;
	private double m_dRightPageMargin;
	private double m_dTopPageMargin;
	private boolean m_bShowGridLines;
	private boolean m_bShowRowHeadings;
	private boolean m_bShowColHeadings;
	private boolean m_bHorizontalCentered;
	private boolean m_bVerticalCentered;
	private short m_nPaperSize;
	private int m_nScale;
	private int m_nFirstPageNumber;
	private int m_nFitToWidth;
	private int m_nFitToHeight;
	private boolean m_bFitToPage;
	private boolean m_bAutoPageNumbering;
	/** The size of paper 256, which is no paper of the files, in twips. */
	private int m_nPaperWidth;
	private int m_nPaperHeight;
	private boolean m_bLeftToRight;
	private boolean m_bLandscape;
	private boolean m_bNoColor;
	private int m_nNumberOfCopies;
	private String m_header;
	private String m_footer;
	/**
	 * Each break list is given this layout as its owner.
	 */
	private final PageBreaks m_rowBreaks = new PageBreaks(this);
	private final PageBreaks m_colBreaks = new PageBreaks(this);
	private final OOHeaderFooter m_headerFooter = new OOHeaderFooter();
	/**
	 * Only init, copy and setModified change this flag; none of the setters touch it.
	 */
	private boolean m_bModified;

	public void setBottomPageMargin(double value)
	{
		// Stored in inches as given, with no check for negative or oversized values.
		m_dBottomPageMargin = value;
	}

	public void setHeaderPageMargin(double value)
	{
		m_dHeaderPageMargin = value;
	}

	public void setFooterPageMargin(double value)
	{
		m_dFooterPageMargin = value;
	}

	public void setLeftPageMargin(double value)
	{
		m_dLeftPageMargin = value;
	}

	public void setRightPageMargin(double value)
	{
		m_dRightPageMargin = value;
	}

	public void setTopPageMargin(double value)
	{
		m_dTopPageMargin = value;
	}

	public void setShowGridLines(boolean value)
	{
		m_bShowGridLines = value;
	}

	public void setShowRowHeadings(boolean value)
	{
		m_bShowRowHeadings = value;
	}

	public void setShowColHeadings(boolean value)
	{
		m_bShowColHeadings = value;
	}

	public void setHorizontalCentered(boolean value)
	{
		m_bHorizontalCentered = value;
	}

	public void setVerticalCentered(boolean value)
	{
		m_bVerticalCentered = value;
	}

	public void setPaperSize(short value)
	{
		// Setting a numbered size leaves m_nPaperWidth and m_nPaperHeight holding whatever a
		// custom size last set.
		m_nPaperSize = value;
	}

	/** Paper of this width and height in twips: paper size 256. */
	public void setPaperSize(int width, int height)
	{
		// For example, setPaperSize(12240, 15840) gives size 256 and a sheet of 8.5 by 11 inches,
		// at 1440 twips to the inch.
		m_nPaperSize = 256;
		m_nPaperWidth = width;
		m_nPaperHeight = height;
	}

	public void setScale(int value)
	{
		m_nScale = value;
	}

	public void setFirstPageNumber(int value)
	{
		m_nFirstPageNumber = value;
	}

	public void setFitToWidth(int value)
	{
		m_nFitToWidth = value;
	}

	public void setFitToHeight(int value)
	{
		m_nFitToHeight = value;
	}

	/** Whether the scale is chosen so that the print fits the pages across and down. */
	public void setFitToPage(boolean value)
	{
		m_bFitToPage = value;
	}

	/** Whether the pages are numbered from 1 rather than from the first page number. */
	public void setAutoPageNumbering(boolean value)
	{
		m_bAutoPageNumbering = value;
	}

	public void setLeftToRight(boolean value)
	{
		m_bLeftToRight = value;
	}

	public void setLandscape(boolean value)
	{
		m_bLandscape = value;
	}

	public void setNoColor(boolean value)
	{
		m_bNoColor = value;
	}

	public void setNumberOfCopies(int value)
	{
		m_nNumberOfCopies = value;
	}

	public void setHeader(String value)
	{
		m_header = value;
	}

	public void setFooter(String value)
	{
		m_footer = value;
	}

	/**
	 * The whole odd-page header as a file holds it, with its &L, &C and &R sections.
	 */
	public void setFullHeaderString(String header)
	{
		// Stores the string as is, in the same field as setHeader; the section codes are not
		// parsed here.
		m_header = header;
	}

	public void setFullFooterString(String footer)
	{
		m_footer = footer;
	}

	/**
	 * The live object: changes made through it change this layout directly.
	 */
	public OOHeaderFooter getHeaderFooter()
	{
		return m_headerFooter;
	}

	/**
	 * The live list, changed in place by callers; copy and clear also work on this same object.
	 */
	public PageBreaks getRowBreaks()
	{
		return m_rowBreaks;
	}

	public PageBreaks getColBreaks()
	{
		return m_colBreaks;
	}

	public double getBottomPageMargin()
	{
		return m_dBottomPageMargin;
	}

	public double getHeaderPageMargin()
	{
		return m_dHeaderPageMargin;
	}

	public double getFooterPageMargin()
	{
		return m_dFooterPageMargin;
	}

	public double getLeftPageMargin()
	{
		return m_dLeftPageMargin;
	}

	public double getRightPageMargin()
	{
		return m_dRightPageMargin;
	}

	public double getTopPageMargin()
	{
		return m_dTopPageMargin;
	}

	public boolean isShowGridLines()
	{
		return m_bShowGridLines;
	}

	public boolean isShowRowHeading()
	{
		return m_bShowRowHeadings;
	}

	public boolean isShowColHeading()
	{
		return m_bShowColHeadings;
	}

	/** Every page shows the headings alike, whatever pane it prints. */
	public boolean isShowRowHeading(int pane)
	{
		// pane is ignored, unlike a view, where each pane has its own headings.
		return m_bShowRowHeadings;
	}

	public boolean isShowColHeading(int pane)
	{
		return m_bShowColHeadings;
	}

	public boolean isHCenter()
	{
		return m_bHorizontalCentered;
	}

	public boolean isVCenter()
	{
		return m_bVerticalCentered;
	}

	/**
	 * 256 means the size is in getPaperWidth and getPaperHeight instead.
	 */
	public short getPaperSize()
	{
		return m_nPaperSize;
	}

	public int getPaperWidth()
	{
		return m_nPaperWidth;
	}

	public int getPaperHeight()
	{
		return m_nPaperHeight;
	}

	public int getScale()
	{
		return m_nScale;
	}

	public int getFirstPageNumber()
	{
		return m_nFirstPageNumber;
	}

	public int getFitToWidth()
	{
		return m_nFitToWidth;
	}

	public int getFitToHeight()
	{
		return m_nFitToHeight;
	}

	public boolean isFitToPage()
	{
		return m_bFitToPage;
	}

	public boolean isAutoPageNumbering()
	{
		return m_bAutoPageNumbering;
	}

	public boolean isLeftToRight()
	{
		return m_bLeftToRight;
	}

	public boolean isLandscape()
	{
		return m_bLandscape;
	}

	public boolean isNoColor()
	{
		return m_bNoColor;
	}

	public String getHeader()
	{
		return m_header;
	}

	public String getFooter()
	{
		return m_footer;
	}

	/** Whether the page layout changed since the flag was last cleared. */
	public void setModified(boolean modified)
	{
		// Nothing in this class sets the flag to true, so a caller must do so after changing the
		// settings.
		m_bModified = modified;
	}

	/**
	 * The header and footer settings that only OpenXML files carry.
	 */
	public static class OOHeaderFooter
	{
		/**
		 * Public fields with Java defaults: false for the flags and null for the texts until they
		 * are set; copy takes them all over, and clear sets only the four texts back to null.
		 */
		public boolean alignWithMargins;
		public boolean differentFirst;
		public boolean differentOddEven;
		public boolean scaleWithDoc;
		public String evenHeader;
		public String evenFooter;
		public String firstHeader;
		public String firstFooter;
	}
}
