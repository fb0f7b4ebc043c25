package chart.api;

import chart.PrintInfo;

/**
 * The print setup of a chart: the page setup and how the chart fills the page.
 */
public class ChartPrintSetup extends PrintInfo
{
	/** 2 fit the page keeping the aspect ratio, 3 fill the page, else the chart's own size. */
	public short m_sPrintSize;

	/** Centre the chart across the page. */
	public boolean m_bHCenter;

	/** Centre the chart down the page. */
	public boolean m_bVCenter;
}
