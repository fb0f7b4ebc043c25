package R;

import M.PrintSetup;

import drawing.escher.PrintTarget;

/**
 * What the print job asks of a sheet it prints: its pages, its print setup and the page drawing.
 */
public interface Printable
{
	/**
	 * Locks the sheet; releaseLock undoes the lock.
	 */
	void getLock();

	void releaseLock();

	Worksheet getSheet();

	/**
	 * Counts the pages for the target; getPageCount returns that count.
	 */
	void calculatePageCount(PrintTarget pt);

	int getPageCount();

	PrintSetup getPrintInfo();

	boolean isChartSheet();

	/** Draws page pageNo of pageCount on the target; 0 when done. */
	int print(PrintTarget pt, int pageNo, int pageCount);
}
