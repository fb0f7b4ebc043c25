package com.mirafen;

import R.SheetLayout;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

/**
 * The page setup of a print: paper size and margins in points.
 */
public class PageSetup
{
	/** The width and height of the paper sizes 1 to 41 of the files, in points. */
	private static final double[][] PAPERS = {
		inches(8.5, 11), inches(8.5, 11), inches(11, 17), inches(17, 11), inches(8.5, 14), inches(5.5, 8.5), inches(7.25, 10.5),
		mm(297, 420), mm(210, 297), mm(210, 297), mm(148, 210), mm(250, 353), mm(176, 250), inches(8.5, 13), mm(215, 275),
		inches(10, 14), inches(11, 17), inches(8.5, 11), inches(3.875, 8.875), inches(4.125, 9.5), inches(4.5, 10.375),
		inches(4.75, 11), inches(5, 11.5), inches(17, 22), inches(22, 34), inches(34, 44), mm(110, 220), mm(162, 229),
		mm(324, 458), mm(229, 324), mm(114, 162), mm(114, 229), mm(250, 353), mm(176, 250), mm(176, 125), mm(110, 230),
		inches(3.875, 7.5), inches(3.625, 6.5), inches(14.875, 11), inches(8.5, 12), inches(8.5, 13) };

	/**
	 * 72 points make an inch and 25.4 mm an inch, so 210 mm is about 595.3 points.
	 */
	private static double[] inches(double width, double height)
	{
		return new double[] { width * 72, height * 72 };
	}

	private static double[] mm(double width, double height)
	{
		return new double[] { width * 72 / 25.4, height * 72 / 25.4 };
	}

	private final boolean landscape;
	private final double width;
	private final double height;
	private final double top;
	private final double bottom;
	private final double left;
	private final double right;

	/** The page that the layout prints on, turned when it prints landscape; unknown paper sizes are letter. */
	public PageSetup(SheetLayout layout)
	{
		int size = layout.getPaperSize();
		// Size 256 takes the paper from the layout in twips, divided by 20 into points; sizes
		// outside 1 to 41 fall back to entry 0, letter.
		double[] paper = size == 256 ? new double[] { layout.getPaperWidth() / 20.0, layout.getPaperHeight() / 20.0 }
				: PAPERS[size >= 1 && size <= PAPERS.length ? size - 1 : 0];
		landscape = layout.isLandscape();
		// Landscape swaps width and height, so width always runs across the page as it prints.
		width = landscape ? paper[1] : paper[0];
		height = landscape ? paper[0] : paper[1];
		// The layout's margins are in inches, and 72 turns them into points: 0.75 inches is 54
		// points.
		top = layout.getTopPageMargin() * 72;
		bottom = layout.getBottomPageMargin() * 72;
		left = layout.getLeftPageMargin() * 72;
		right = layout.getRightPageMargin() * 72;
	}

	/** 20 twips make a point. */
	public static int convertPointstoTwips(double points)
	{
		// Rounds to the nearest twip: 10.26 points is 205.2, which gives 205.
		return (int) Math.round(points * 20);
	}

	/** The width of the page as it prints, margins included. */
	public double getPrintableWidth()
	{
		return width;
	}

	public double getPrintableHeight()
	{
		return height;
	}

	public double getTopMargin()
	{
		return top;
	}

	public double getBottomMargin()
	{
		return bottom;
	}

	public double getLeftMargin()
	{
		return left;
	}

	public double getRightMargin()
	{
		return right;
	}

	/**
	 * The page for a printer job: the paper upright, and in landscape the edges of the turned page
	 * lie on the paper as its left edge on the bottom and its top edge on the left.
	 */
	public PageFormat getPageFormat()
	{
		Paper paper = new Paper();
		PageFormat format = new PageFormat();
		if (landscape)
		{
			paper.setSize(height, width);
			// On upright paper the page's top margin lies along the paper's left edge and its
			// right margin along the paper's top, so those two give the imageable x and y.
			paper.setImageableArea(top, right, height - top - bottom, width - left - right);
			format.setOrientation(PageFormat.LANDSCAPE);
		}
		else
		{
			paper.setSize(width, height);
			paper.setImageableArea(left, top, width - left - right, height - top - bottom);
		}
		format.setPaper(paper);
		return format;
	}
}
