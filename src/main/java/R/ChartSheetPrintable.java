package R;

import chart.api.ChartPrintSetup;

import M.PrintSetup;

import app.gfx.Point;
import app.gfx.Bounds;

import drawing.escher.PrintTarget;

/**
 * When printing a chart sheet, printable deligates its printing and print setup info
 * requests to the chart.
 */
public class ChartSheetPrintable implements Printable
{
	private com.mirafen.PageSetup pageSetup;
	
	private chart.api.ChartModel chartModel;
	
	private chart.api.ChartPainter chartPainter;
	
	private Worksheet	sheet;
	
	public ChartSheetPrintable(com.mirafen.PageSetup pageSetup, ChartContext context)
	{
		this.pageSetup = pageSetup;
		sheet = context.getSheet();
		chartModel = context.getChart();
		chartPainter = new chart.api.ChartPainter(chartModel, context.getChartModel().getChartView());
	}

	/**
	 * Locks the chart model.
	 */
	public void getLock() {
		
		chartModel.getLock();
	}
	
	public void releaseLock() {
		
		chartModel.releaseLock();
	}
	
	/**
	 * Get the sheet that will be used to print to / the sheet that is 'printed'.
	 * @return
	 */
	public Worksheet getSheet()
	{
		return sheet;
	}
	
	/**
	 * Nothing to calculate for a chart sheet.
	 */
	public void calculatePageCount(PrintTarget pt) {  }
	
	/**
	 * A chart sheet always prints as a single page.
	 */
	public int getPageCount()
	{
		return 1;
	}
	
	public PrintSetup getPrintInfo() {
		
		return chartModel.getPrintInfo();
	}
	
	public boolean isChartSheet() {
		
		return true;
	}

	/**
	 * The chart model stays locked from the start of printing until the chart is drawn. Sizes are
	 * worked out in twips and turned into device pixels only when handed to the target.
	 */
	public int print(PrintTarget pt, int pageNo, int pageCount) {
		
		// Lock for duration of print.
		getLock();
		
		ChartPrintSetup chartPrintInfo = chartModel.getPrintInfo();

		// Margins in twips
		int marginTop	= com.mirafen.PageSetup.convertPointstoTwips(pageSetup.getTopMargin());
		int marginLeft	= com.mirafen.PageSetup.convertPointstoTwips(pageSetup.getLeftMargin());
		
		// Printable page size in twips
		int maxPageWidth = com.mirafen.PageSetup.convertPointstoTwips(pageSetup.getPrintableWidth() - pageSetup.getLeftMargin() - pageSetup.getRightMargin());
		int maxPageHeight = com.mirafen.PageSetup.convertPointstoTwips(pageSetup.getPrintableHeight() - pageSetup.getTopMargin() - pageSetup.getBottomMargin());
		
		// If the margins leave no width or height, the lock is released and an AssertionError is
		// thrown.
		if (maxPageWidth > 0 && maxPageHeight > 0)
		{
			int chartWidth;
			int chartHeight;
			boolean centreVertically;
			boolean centreHorizontally;
			
			// Work out bounds (in twips) for chart
			switch(chartPrintInfo.m_sPrintSize)
			{
			case 2 :
			{
				// Fit the chart's aspect size within the page and centre it.
				Point printBounds = new Point(maxPageWidth, maxPageHeight);
				
				Bounds chartLocation =  chartModel.getTwipsCoordinates();
				
				// The fitted size comes back through printBounds, which is read right after this
				// call.
				Bounds.getAspectDimensions(printBounds, chartLocation.width, chartLocation.height);
				
				chartWidth = printBounds.x;
				chartHeight = printBounds.y;
				
				centreVertically   = true;
				centreHorizontally = true;
				break;
			}
				
			case 3 :
				// Fill the whole printable page.
				chartWidth = maxPageWidth;
				chartHeight = maxPageHeight;
				
				centreVertically   = false;
				centreHorizontally = false;
				break;
				
			default :
			{
				// Larger charts are cropped to the page.
				Bounds chartLocation =  chartModel.getTwipsCoordinates();
				
				// A chart smaller than the page keeps its own size.
				chartWidth = Math.min(maxPageWidth, chartLocation.width);
				chartHeight = Math.min(maxPageHeight, chartLocation.height);
				
				centreHorizontally = chartPrintInfo.m_bHCenter;
				centreVertically   = chartPrintInfo.m_bVCenter;
				break;
			}
			}
			
			// Half of the spare space is added to the margin. With a page width of 10000 and a
			// chart width of 6000, the left margin grows by 2000.
			if (centreHorizontally)
				marginLeft += (maxPageWidth - chartWidth) / 2;
			if (centreVertically)
				marginTop += (maxPageHeight - chartHeight) / 2;

			pt.setViewportOrg(toPixelsX(pt, marginLeft), toPixelsY(pt, marginTop));
			
			chartPainter.invalidateAll();
			
			// Set the size of the chart based on the values calculated above.
			chartPainter.setSize(toPixelsX(pt, chartWidth), toPixelsY(pt, chartHeight));
			
			// Draw the chart
			chartPainter.draw(pt);
			
			releaseLock();

			return 0;
		}
		
		releaseLock();
		throw new AssertionError("com.mirafen.chart.Printer found no size to print to");
	}
	
	private int toPixelsX(PrintTarget pt, int twips) {

		// 1440 twips make an inch, so getActualPixelsX is pixels per inch. Adding 0.5 rounds to
		// the nearest pixel: 1440 twips at 96 give 96.
		return (int) (((double) twips * pt.getActualPixelsX()) / 1440.0 + 0.5);
	}

	private int toPixelsY(PrintTarget pt, int twips) {

		return (int) (((double) twips * pt.getActualPixelsY()) / 1440.0 + 0.5);
	}
}
