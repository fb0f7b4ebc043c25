/*
 * Implements the java.awt.print PrinterJob contract by drawing pages into a PDF with the iText
 * (com.lowagie) library instead of sending them to a printer. Callers give it a Printable or
 * Pageable through setPrintable or setPageable, then call print(). print() draws each page through
 * an iText Graphics2D into a PDF held in memory, then copies the finished pages into the stream
 * given to the constructor. Fonts go through a DefaultFontMapper that is built once at
 * construction from the PdfOptions, and it is used only when the options ask for embedded fonts.
 * Dialog, copy-count and cancel methods show no UI and keep no state.
 */
package com.mirafen;

import util.CollectionUtil;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PdfPrinterJob extends PrinterJob {
	private OutputStream output;
	private Pageable pageable;
	private DefaultFontMapper fontMapper;
	private String jobName;
	private PdfOptions options;

	/**
	 * Both arguments are required, and options must be set before initFontMapper reads them. Any
	 * error thrown while building the font mapper is ignored, so construction still succeeds, but
	 * fontMapper may then be null or only partly filled.
	 */
	public PdfPrinterJob(OutputStream dest, PdfOptions opts) {
		if (dest == null)
			throw new IllegalArgumentException("dest must be non-null");
		if (opts == null)
			throw new IllegalArgumentException("opts must be non-null");
		output = dest;
		options = opts;
		
		try {
			initFontMapper();
		}
		catch(Throwable e){
           // no op
		}
	}

	@Override
	public void setPrintable(Printable painter) {
		// Wraps the painter with the default page format, so print() can treat every job as a
		// Pageable.
		setPageable(new PrintablePageable(defaultPage(), painter));
	}

	@Override
	public void setPrintable(Printable painter, PageFormat format) {
		setPageable(new PrintablePageable(format, painter));
	}

	@Override
	public void setPageable(Pageable doc) throws NullPointerException {
		if (doc == null)
			throw new NullPointerException();
		// Replaces any earlier Printable or Pageable, so print() renders only the last one set.
		this.pageable = doc;
	}

	@Override
	public boolean printDialog() throws HeadlessException {
		// No dialog is shown. False is the value PrinterJob uses for a dialog the user did not
		// confirm.
		return false;
	}

	@Override
	public PageFormat pageDialog(PageFormat page) throws HeadlessException {
		return page;
	}

	@Override
	public PageFormat defaultPage(PageFormat page) {
		// Returns a copy, so changes made through the result do not reach the caller's format.
		// validatePage likewise accepts any page as it is.
		return (PageFormat) page.clone();
	}

	@Override
	public PageFormat validatePage(PageFormat page) {
		return (PageFormat) page.clone();
	}

	@Override
	public void print() throws PrinterException {
		if (pageable == null)
			throw new IllegalStateException("nothing to print!");
		if (output == null)
			throw new IllegalStateException("output stream is null!");
		Document doc = new Document();
		// The first page's format sizes the document before it is opened. Each later page is
		// configured just before its newPage call.
		PageFormat pageFormat = pageable.getPageFormat(0);
		try {
			configurePage(doc, pageFormat);
			// save pdf document into memory:
			ByteArrayOutputStream memOutStream = new ByteArrayOutputStream();
			PdfWriter w = PdfWriter.getInstance(doc, memOutStream);
			doc.open();
			PdfContentByte cb = w.getDirectContent();
			// The loop ends after the last page index, or once a Printable returns NO_SUCH_PAGE.
			// The check runs before each pass, so the page that returned NO_SUCH_PAGE still
			// triggers the format change and newPage for the next index.
			for (int i = 0, result = Printable.PAGE_EXISTS; result != Printable.NO_SUCH_PAGE && i < pageable.getNumberOfPages(); i++) {
				Printable page = pageable.getPrintable(i);
				// When embedding is off, no mapper built from the configured font directories is
				// passed.
				FontMapper theFontMapper = options.getEmbedFonts() ? fontMapper : null;
				// Each page gets its own Graphics2D, sized from that page's format, and this job
				// is passed as the PrinterJob.
				Graphics2D g2d = cb.createPrinterGraphics((float) pageFormat.getWidth(), (float) pageFormat.getHeight(), theFontMapper, this);
				result = page.print(g2d, pageFormat, i);
				g2d.dispose();
				// The next page's size and margins must be set before newPage, because newPage
				// starts the page with the document's current settings.
				if (i + 1 < pageable.getNumberOfPages()) {
					pageFormat = pageable.getPageFormat(i + 1);
					configurePage(doc, pageFormat);
					if (!doc.newPage())
						throw new DocumentException("com.lowagie.text.Document.newPage returned false.");
				}
			}
			// Closing finishes the in-memory PDF, so its bytes can be read back by stampPages.
			doc.close();
			// copy the stored pages into the destination stream:
			stampPages(memOutStream.toByteArray(), output);
		} catch (Exception ex) {
			// Every failure, iText errors included, reaches the caller as a PrinterException whose
			// cause is the original exception.
			PrinterException pe = new PrinterException(ex.getMessage());
			pe.initCause(ex);
			throw pe;
		}
	}

	private void initFontMapper() {
		fontMapper = new DefaultFontMapper();


		// Only a null list selects the default directories; an empty list registers no directories
		// at all.
		List fontFiles = options.getFontDirectories();
		if (fontFiles == null) 
			fontFiles = options.getDefaultFontDirectories();

		// directories are registered in reverse order
		CollectionUtil.ReverseIterator iterator = new CollectionUtil.ReverseIterator(fontFiles);
		while (iterator.hasNext()) {
			String element = (String) iterator.next();
			fontMapper.insertDirectory(element);
		}
		// set default encoding for the known font names:
		Map fontEncodings = options.getFontEncodings();
		// Only font names found in the registered directories get an encoding. A name with no
		// entry in the encoding map, or any name when the map is null, gets IDENTITY_H.
		Set fontNames = fontMapper.getMapper().keySet();
		for (Iterator i = fontNames.iterator(); i.hasNext();) {
			String fontName = (String) i.next();
			if(fontName.startsWith("SimSun")){
				int x = 0;
			}
			DefaultFontMapper.BaseFontParameters baseFontParameters = fontMapper.getBaseFontParameters(fontName);
			String encoding = (fontEncodings == null) ? null : (String) fontEncodings.get(fontName);
			baseFontParameters.encoding = (encoding == null) ? BaseFont.IDENTITY_H : encoding;
		}
	}

	/**
	 * Reads the buffered PDF back and writes it to dest through a PdfStamper. The wrapper keeps
	 * dest open after the stamper closes.
	 */
	private void stampPages(byte[] storedDoc, OutputStream dest) throws IOException, DocumentException {
		PdfReader reader = new PdfReader(storedDoc);
		PdfStamper stamp;
		// The range keeps every page; for a 3-page document it is "1-3".
		reader.selectPages("1" + '-' + reader.getNumberOfPages());
		stamp = new PdfStamper(reader, new NoCloseWrapper(dest));
		stamp.close();
		reader.close();
	}

	private void configurePage(Document doc, PageFormat pageFormat) throws DocumentException {
		// The margins are the space around the imageable area. For example, with width 612,
		// imageable X 72 and imageable width 468, left is 72 and right is 612 - 468 - 72 = 72.
		Rectangle pageSize = new Rectangle((float) pageFormat.getWidth(), (float) pageFormat.getHeight());
		float left = (float) pageFormat.getImageableX();
		float right = (float) (pageFormat.getWidth() - pageFormat.getImageableWidth() - left);
		float top = (float) pageFormat.getImageableY();
		float bottom = (float) (pageFormat.getHeight() - pageFormat.getImageableHeight() - top);
		if (!doc.setPageSize(pageSize))
			throw new DocumentException("com.lowagie.text.Document.setPageSize returned false.");
		if (!doc.setMargins(left, right, top, bottom))
			throw new DocumentException("com.lowagie.text.Document.setMargins returned false.");
	}

	public static abstract class MyFontMapper implements FontMapper {

		private HashMap cache = new HashMap();

		public static class BaseFontParameters {
			public String fontName;

			public String encoding;

			public boolean embedded;

			public boolean cached;

			public String toString() {
				return "{fontName:" + fontName + ",encoding:" + encoding + ",embedded:" + embedded + ",cached:" + cached;
			}
		}
	}
	/**
	 * The copy count is ignored, and getCopies always reports 1.
	 */
	@Override
	public void setCopies(int copies) {
	}

	@Override
	public int getCopies() {
		return 1;
	}

	@Override
	public String getUserName() {
		// Reports the JVM's user.name property, not a value stored on this job.
		return System.getProperty("user.name");
	}

	@Override
	public void setJobName(String jobName) {
		// Null is rejected here, but getJobName returns null until a name has been set.
		if (jobName == null)
			throw new NullPointerException("jobName cannot be null");
		this.jobName = jobName;
	}

	@Override
	public String getJobName() {
		return jobName;
	}

	/**
	 * Cancelling has no effect, and isCancelled always returns false.
	 */
	@Override
	public void cancel() {
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	// Forwards writes but only flushes on close, so the wrapped stream stays open.
	private static class NoCloseWrapper extends OutputStream {

		NoCloseWrapper(OutputStream anOutStream) {
			delegate = anOutStream;
		}

		public void write(int b) throws IOException {
			delegate.write(b);
		}

		public void write(byte b[]) throws IOException {
			delegate.write(b);
		}

		public void write(byte b[], int off, int len) throws IOException {
			delegate.write(b, off, len);
		}

		public void flush() throws IOException {
			delegate.flush();
		}

		/**
		 * Only flushes, so when PdfStamper closes its output the caller's stream stays open; the
		 * caller remains responsible for closing it.
		 */
		public void close() throws IOException {
			delegate.flush();
		}

		private final OutputStream delegate;
	}

}
