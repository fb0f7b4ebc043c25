package com.mirafen;

/**
 * The page setup of a print: paper size and margins in points.
 */
public class C_2
{
	/** 20 twips make a point. */
	public static int convertPointstoTwips(double points)
	{
		return (int) Math.round(points * 20);
	}

	public double getPrintableWidth()
	{
		throw new UnsupportedOperationException("#16");
	}

	public double getPrintableHeight()
	{
		throw new UnsupportedOperationException("#16");
	}

	public double getTopMargin()
	{
		throw new UnsupportedOperationException("#16");
	}

	public double getBottomMargin()
	{
		throw new UnsupportedOperationException("#16");
	}

	public double getLeftMargin()
	{
		throw new UnsupportedOperationException("#16");
	}

	public double getRightMargin()
	{
		throw new UnsupportedOperationException("#16");
	}
}
