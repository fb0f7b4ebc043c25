package com.mirafen;

import R.ChartContext;
import R.ChartSheetPrintable;
import R.SheetPrintable;
import R.SheetView2;
import R.Worksheet;

import drawing.escher.PrintTarget;

import render.ImageDeviceContext;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JDialog;
import javax.swing.JLabel;

/** Prints the book of a view through a printer job, with or without a progress dialog. */
public class PrintWindow
{
	private final View view;
	private final PrinterJob job;
	private final int mode;

	/** Mode 0 shows the progress of the job in a dialog, 1 prints without one. */
	public PrintWindow(View view, PrinterJob job, int mode)
	{
		this.view = view;
		this.job = job;
		this.mode = mode;
	}

	/**
	 * Prints the active sheet on the pages of its print settings; parent, if not null, is the
	 * window that owns the dialogs. Without a display no dialog shows.
	 */
	public void filePrint(Object parent) throws CellException
	{
		SheetView2 ssView = view.getSSView();
		JDialog dialog = null;
		// The view stays locked for the whole job, so the sheet cannot change between counting the
		// pages and printing them; the finally always releases the lock.
		ssView.getLock();
		try
		{
			Worksheet sheet = ssView.getSheet();
			PageSetup pageSetup = new PageSetup(sheet.getPrintInfo());
			R.Printable printable = sheet.isChartSheet() ? new ChartSheetPrintable(pageSetup, new ChartContext(sheet))
					: new SheetPrintable(pageSetup, ssView);
			ssView.createOverlaysForPrinter();
			// The pages are counted with the font metrics that the Graphics of a PDF page has.
			Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
			measure.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			// The count must come before the Book is built, since append takes it as the number of
			// pages.
			printable.calculatePageCount(target(measure));
			measure.dispose();
			// The label is made even without a dialog, so Page can always set its text.
			JLabel progress = new JLabel();
			// Mode 1 or a machine without a display prints with no dialog, since a JDialog cannot
			// be made headless.
			if (mode == 0 && !GraphicsEnvironment.isHeadless())
			{
				dialog = new JDialog(parent instanceof Window ? (Window) parent : null, sheet.getName());
				dialog.add(progress);
				dialog.setSize(300, 80);
				// A parent that is no Window leaves the dialog without an owner, centred on the
				// screen.
				dialog.setLocationRelativeTo(dialog.getOwner());
				dialog.setVisible(true);
			}
			Book pages = new Book();
			pages.append(new Page(printable, progress), pageSetup.getPageFormat(), printable.getPageCount());
			job.setPageable(pages);
			job.setJobName(sheet.getName());
			// Returns once the job is done or sent, and then the finally closes the dialog.
			job.print();
		}
		catch (PrinterException e)
		{
			// A PrinterException reaches callers wrapped in a CellException.
			throw new CellException(e);
		}
		finally
		{
			if (dialog != null)
				dialog.dispose();
			ssView.releaseLock();
		}
	}

	/** A device context on the Graphics of a page, whose pixels are points as the Graphics counts them. */
	private PrintTarget target(Graphics g)
	{
		ImageDeviceContext dc = new ImageDeviceContext();
		dc.init(null, g, view.getAdapter(), true, view.getAdapter().getGroup());
		// 72 pixels per inch makes one pixel a point, the unit of the Graphics that a printer page
		// gives.
		dc.setPixelRes(72, 72);
		dc.setTextRotate(true);
		return dc;
	}

	/** The pages of a printable sheet for a printer job. */
	private class Page implements Printable
	{
		private final R.Printable printable;
		private final JLabel progress;

		Page(R.Printable printable, JLabel progress)
		{
			this.printable = printable;
			this.progress = progress;
		}

		public int print(Graphics g, PageFormat format, int pageIndex)
		{
			// The job may ask for a page more than once or past the count; NO_SUCH_PAGE ends it.
			if (pageIndex >= printable.getPageCount())
				return NO_SUCH_PAGE;
			progress.setText("Page " + (pageIndex + 1) + " of " + printable.getPageCount());
			// Paints now rather than queuing a repaint, so the count shows while the job is still
			// printing.
			progress.paintImmediately(0, 0, progress.getWidth(), progress.getHeight());
			printable.print(target(g), pageIndex, printable.getPageCount());
			return PAGE_EXISTS;
		}
	}
}
