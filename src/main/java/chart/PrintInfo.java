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

	public double getTopMargin()
	{
		throw new UnsupportedOperationException("#19");
	}

	public double getBottomMargin()
	{
		throw new UnsupportedOperationException("#19");
	}

	public double getLeftMargin()
	{
		throw new UnsupportedOperationException("#19");
	}

	public double getRightMargin()
	{
		throw new UnsupportedOperationException("#19");
	}

	public double getHeaderMargin()
	{
		throw new UnsupportedOperationException("#19");
	}

	public double getFooterMargin()
	{
		throw new UnsupportedOperationException("#19");
	}

	public short getPaperSize()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getStartPageNumber()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isAutoPageNumbering()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isLandscape()
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isNoColor()
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getNumCopies()
	{
		throw new UnsupportedOperationException("#19");
	}
}
