package chart;

import M.PrintSetup;

/**
 * The page setup of a chart: margins in inches, paper, orientation, numbering, resolution and copies.
 */
public class PrintInfo implements PrintSetup
{
	/** The paper size code of US Letter. */
	public static final short kPaperLetter = 1;

	/** Horizontal print resolution in dpi, 0 for the default. */
	public short m_sRes;

	/** Vertical print resolution in dpi, 0 for the default. */
	public short m_sVRes;

	/** The margins in inches. */
	public double m_top = 0.75, m_bottom = 0.75, m_left = 0.7, m_right = 0.7, m_header = 0.3, m_footer = 0.3;

	/**
	 * A new page setup is Letter, landscape, in colour, with one copy, numbered automatically from
	 * page 1.
	 */
	public short m_sPaperSize = kPaperLetter;
	public int m_nStartPageNumber = 1, m_nNumCopies = 1;
	public boolean m_bAutoPageNumbering = true, m_bLandscape = true, m_bNoColor;

	public double getTopMargin()
	{
		return m_top;
	}

	public double getBottomMargin()
	{
		return m_bottom;
	}

	public double getLeftMargin()
	{
		return m_left;
	}

	public double getRightMargin()
	{
		return m_right;
	}

	public double getHeaderMargin()
	{
		return m_header;
	}

	public double getFooterMargin()
	{
		return m_footer;
	}

	public short getPaperSize()
	{
		return m_sPaperSize;
	}

	public int getStartPageNumber()
	{
		return m_nStartPageNumber;
	}

	public boolean isAutoPageNumbering()
	{
		return m_bAutoPageNumbering;
	}

	public boolean isLandscape()
	{
		return m_bLandscape;
	}

	public boolean isNoColor()
	{
		return m_bNoColor;
	}

	public int getNumCopies()
	{
		return m_nNumCopies;
	}
}
