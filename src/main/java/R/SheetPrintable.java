package R;

import M.PrintSetup;

import app.gfx.Font;

import com.mirafen.PageSetup;
import com.mirafen.CellException;

import drawing.escher.PrintTarget;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A worksheet as the pages it prints on. The print area is split at the column widths, the row
 * heights and the manual page breaks; the print titles are repeated on the pages after them; each
 * page is painted by the view as a printed grid, with the header above and the footer below.
 */
public class SheetPrintable implements Printable
{
	private final PageSetup pageSetup;
	private final SheetView2 view;
	private final Worksheet sheet;
	/** The pages in print order, each as its first row, row count, first column and column count. */
	private final List<int[]> pages = new ArrayList<>();
	/** The title rows and columns: the first one and how many, none when the count is 0. */
	private int titleRow;
	private int titleRowCount;
	private int titleCol;
	private int titleColCount;
	/** The print scale in percent that the pages were split at. */
	private int scale;

	/** The sheet that view shows, on the pages of pageSetup. */
	public SheetPrintable(PageSetup pageSetup, SheetView2 view)
	{
		this.pageSetup = pageSetup;
		this.view = view;
		sheet = view.getSheet();
	}

	public void getLock()
	{
		view.getLock();
	}

	public void releaseLock()
	{
		view.releaseLock();
	}

	public Worksheet getSheet()
	{
		return sheet;
	}

	public int getPageCount()
	{
		return pages.size();
	}

	public PrintSetup getPrintInfo()
	{
		return sheet.getPrintInfo();
	}

	public boolean isChartSheet()
	{
		return false;
	}

	/**
	 * Splits the print area into pages, or the used cells when the sheet names no print area. To
	 * fit the pages across and down, the scale is the largest from 10% to 100% at which the pages
	 * fit, and manual page breaks do not count.
	 */
	public void calculatePageCount(PrintTarget pt)
	{
		SheetLayout layout = sheet.getPrintInfo();
		CellRect titles = new CellRect();
		sheet.getPrintTitles(titles);
		titleRowCount = titleColCount = 0;
		for (int i = 0; i < titles.getAreaCount(); i++)
		{
			CellRange area = titles.getArea(i);
			if (area.getCol1() == 0 && area.getCol2() == 16383)
			{
				titleRow = area.getRow1();
				titleRowCount = area.getRow2() - area.getRow1() + 1;
			}
			else if (area.getRow1() == 0 && area.getRow2() == 1048575)
			{
				titleCol = area.getCol1();
				titleColCount = area.getCol2() - area.getCol1() + 1;
			}
		}
		CellRect region = new CellRect();
		sheet.getPrintRegion(region);
		if (region.getAreaCount() == 0)
			region.add(new CellRange(0, 0, 0, 0));
		scale = layout.getScale();
		if (layout.isFitToPage())
		{
			// The pages needed grow as the scale grows.
			int low = 10;
			int high = 100;
			while (low < high)
			{
				int middle = (low + high + 1) / 2;
				int[] extent = paginate(pt, region, middle, false, new ArrayList<>());
				if ((layout.getFitToWidth() == 0 || extent[0] <= layout.getFitToWidth())
						&& (layout.getFitToHeight() == 0 || extent[1] <= layout.getFitToHeight()))
					low = middle;
				else
					high = middle - 1;
			}
			scale = low;
		}
		pages.clear();
		paginate(pt, region, scale, !layout.isFitToPage(), pages);
	}

	/**
	 * Adds the pages of the areas of region at zoom to pages, down then over or, left to right,
	 * over then down; with breaks, the manual page breaks end pages too. Returns the most pages
	 * that an area takes across and down.
	 */
	private int[] paginate(PrintTarget pt, CellRect region, int zoom, boolean breaks, List<int[]> pages)
	{
		SheetLayout layout = sheet.getPrintInfo();
		GridPainter painter = new GridPainter();
		painter.attach(sheet, view.getBookViewInfo(), view, view.getAdapter(), true, true);
		painter.zoomScale = zoom;
		painter.updateLayout();
		painter.beginPaint(pt);
		try
		{
			painter.m_colList.clipEnd = pageWidth(pt);
			painter.m_rowList.clipEnd = pageHeight(pt);
			int[] extent = new int[2];
			for (int i = 0; i < region.getAreaCount(); i++)
			{
				CellRange area = region.getArea(i);
				List<int[]> cols = split(painter.m_colList, area.getCol1(), area.getCol2(), titleCol, titleColCount,
						breaks ? layout.getColBreaks() : null);
				List<int[]> rows = split(painter.m_rowList, area.getRow1(), area.getRow2(), titleRow, titleRowCount,
						breaks ? layout.getRowBreaks() : null);
				extent[0] = Math.max(extent[0], cols.size());
				extent[1] = Math.max(extent[1], rows.size());
				for (int outer = 0; outer < (layout.isLeftToRight() ? rows.size() : cols.size()); outer++)
					for (int inner = 0; inner < (layout.isLeftToRight() ? cols.size() : rows.size()); inner++)
					{
						int[] row = rows.get(layout.isLeftToRight() ? outer : inner);
						int[] col = cols.get(layout.isLeftToRight() ? inner : outer);
						pages.add(new int[] { row[0], row[1], col[0], col[1] });
					}
			}
			return extent;
		}
		finally
		{
			painter.endPaint();
		}
	}

	/**
	 * Splits the rows or columns first to last into runs that fit on a page, each as its first
	 * one and how many; hidden ones begin and end no run. The titles go before the runs that
	 * start after them. A row or column larger than a page takes a page of its own.
	 */
	private static List<int[]> split(RowColumnList list, int first, int last, int titleFirst, int titleCount, PageBreaks breaks)
	{
		LayoutCache sizes = list.getLayout();
		List<int[]> runs = new ArrayList<>();
		int start = first;
		while (start <= last && sizes.getSize(start) == 0)
			start++;
		while (start <= last)
		{
			list.setPixelRange(titleFirst, start >= titleFirst + titleCount ? titleCount : 0);
			list.setLast(last);
			list.setFirst(start);
			list.layout();
			int end = Math.max(start, list.lastDrawn);
			int next = breaks == null ? -1 : breaks.getNextBreak(start + 1);
			if (next > start && next <= end)
				end = next - 1;
			while (end > start && sizes.getSize(end) == 0)
				end--;
			runs.add(new int[] { start, end - start + 1 });
			start = end + 1;
			while (start <= last && sizes.getSize(start) == 0)
				start++;
		}
		return runs;
	}

	/** The width of the page between its margins, in pixels of pt. */
	private int pageWidth(PrintTarget pt)
	{
		return toPixels(pageSetup.getPrintableWidth() - pageSetup.getLeftMargin() - pageSetup.getRightMargin(), pt.getResolutionX());
	}

	private int pageHeight(PrintTarget pt)
	{
		return toPixels(pageSetup.getPrintableHeight() - pageSetup.getTopMargin() - pageSetup.getBottomMargin(), pt.getResolutionY());
	}

	private static int toPixels(double points, double resolution)
	{
		return (int) Math.round(points * resolution / 72);
	}

	/**
	 * Paints page pageNo with its header and footer, those of the first or of an even page where
	 * the layout sets them apart; page numbers start at the first page number unless pages are
	 * numbered automatically.
	 */
	public int print(PrintTarget pt, int pageNo, int pageCount)
	{
		SheetLayout layout = sheet.getPrintInfo();
		int first = layout.isAutoPageNumbering() ? 1 : layout.getFirstPageNumber();
		SheetLayout.OOHeaderFooter headerFooter = layout.getHeaderFooter();
		boolean firstPage = headerFooter.differentFirst && pageNo == 0;
		boolean evenPage = !firstPage && headerFooter.differentOddEven && pageNo % 2 == 1;
		printHeaderFooter(pt, firstPage ? headerFooter.firstHeader : evenPage ? headerFooter.evenHeader : layout.getHeader(), true, first + pageNo,
				first + pageCount - 1);
		printHeaderFooter(pt, firstPage ? headerFooter.firstFooter : evenPage ? headerFooter.evenFooter : layout.getFooter(), false, first + pageNo,
				first + pageCount - 1);
		int[] page = pages.get(pageNo);
		try
		{
			view.draw(pt, toPixels(pageSetup.getLeftMargin(), pt.getResolutionX()), toPixels(pageSetup.getTopMargin(), pt.getResolutionY()),
					pageWidth(pt), pageHeight(pt), page[0], page[2], new int[] { page[1] }, new int[] { page[3] }, titleRow,
					page[0] >= titleRow + titleRowCount ? titleRowCount : 0, titleCol, page[2] >= titleCol + titleColCount ? titleColCount : 0,
					true, true, layout.isNoColor(), scale, layout.isHCenter(), layout.isVCenter(),
					layout.isShowGridLines() || layout.isShowRowHeading() || layout.isShowColHeading());
		}
		catch (CellException e)
		{
			throw new IllegalStateException(e);
		}
		return 0;
	}

	/**
	 * Draws a header within the header margin from the top of the page, or a footer within the
	 * footer margin from the bottom: its left section at the left margin, its centre section in the
	 * middle and its right section against the right margin.
	 */
	private void printHeaderFooter(PrintTarget pt, String text, boolean header, int pageNumber, int lastPageNumber)
	{
		if (text == null || text.isEmpty())
			return;
		List<List<Object[]>> sections = sections(text, pageNumber, lastPageNumber);
		SheetLayout layout = sheet.getPrintInfo();
		int pageWidth = toPixels(pageSetup.getPrintableWidth(), pt.getResolutionX());
		int left = toPixels(pageSetup.getLeftMargin(), pt.getResolutionX());
		int right = pageWidth - toPixels(pageSetup.getRightMargin(), pt.getResolutionX());
		for (int s = 0; s < 3; s++)
		{
			List<Object[]> runs = sections.get(s);
			int width = 0;
			int ascent = 0;
			int descent = 0;
			for (Object[] run : runs)
			{
				pt.setFont((Font) run[1]);
				width += pt.getTextWidth((String) run[0]);
				ascent = Math.max(ascent, pt.getTextAscent());
				descent = Math.max(descent, pt.getTextDescent());
			}
			int x = s == 0 ? left : s == 1 ? (pageWidth - width) / 2 : right - width;
			int y = header ? toPixels(layout.getHeaderPageMargin() * 72, pt.getResolutionY()) + ascent
					: toPixels(pageSetup.getPrintableHeight() - layout.getFooterPageMargin() * 72, pt.getResolutionY()) - descent;
			for (Object[] run : runs)
			{
				String chars = (String) run[0];
				pt.setFont((Font) run[1]);
				pt.drawText(chars.toCharArray(), 0, chars.length(), x, y);
				x += pt.getTextWidth(chars);
			}
		}
	}

	/**
	 * The runs of text, each with its font, of the left, centre and right sections of a header or
	 * footer. The codes: &L, &C and &R begin a section, text before them is centred; &P the page
	 * number, &N the number of the last page, &D the date, &T the time, &F the file name, &Z its folder,
	 * &A the sheet name, && an &; &B, &I, &U, &E and &S turn bold, italic, underline and
	 * strikeout on or off, &"name,style" picks a font and &nn a size in points. Colours (&K and six
	 * digits) and pictures (&G) are left out.
	 */
	private List<List<Object[]>> sections(String text, int pageNumber, int lastPageNumber)
	{
		List<List<Object[]>> sections = new ArrayList<>();
		for (int s = 0; s < 3; s++)
			sections.add(new ArrayList<>());
		Font defaultFont = sheet.m_book.getDefaultFont();
		Font font = defaultFont;
		int section = 1;
		String file = sheet.m_book.getName();
		StringBuilder run = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c != '&' || i + 1 == text.length())
			{
				run.append(c);
				continue;
			}
			char code = text.charAt(++i);
			switch (code)
			{
			case 'P':
				run.append(pageNumber);
				break;
			case 'N':
				run.append(lastPageNumber);
				break;
			case 'D':
				run.append(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()));
				break;
			case 'T':
				run.append(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()));
				break;
			case 'F':
				run.append(file == null ? "" : new File(file).getName());
				break;
			case 'Z':
				run.append(file == null || new File(file).getParent() == null ? "" : new File(file).getParent() + File.separator);
				break;
			case 'A':
				run.append(sheet.getName());
				break;
			case '&':
				run.append('&');
				break;
			case 'K':
				i = Math.min(i + 6, text.length() - 1);
				break;
			case 'G':
				break;
			default:
				addRun(sections.get(section), run, font);
				font = changeFont(font, text, i);
				if (code == 'L' || code == 'C' || code == 'R')
				{
					section = code == 'L' ? 0 : code == 'C' ? 1 : 2;
					font = defaultFont;
				}
				else if (code == '"')
					i = Math.max(i, text.indexOf('"', i + 1));
				else
					while (Character.isDigit(code) && i + 1 < text.length() && Character.isDigit(text.charAt(i + 1)))
						i++;
				break;
			}
		}
		addRun(sections.get(section), run, font);
		return sections;
	}

	private static void addRun(List<Object[]> runs, StringBuilder run, Font font)
	{
		if (run.length() > 0)
			runs.add(new Object[] { run.toString(), font });
		run.setLength(0);
	}

	/** The font after the font code at index i of text, a new one when the code changes it. */
	private static Font changeFont(Font font, String text, int i)
	{
		char code = text.charAt(i);
		Font changed = font.clone(null);
		switch (code)
		{
		case 'B':
			changed.m_bBold = !font.m_bBold;
			return changed;
		case 'I':
			changed.m_bItalic = !font.m_bItalic;
			return changed;
		case 'U':
		case 'E':
			changed.m_bUnderline = !font.m_bUnderline;
			return changed;
		case 'S':
			changed.m_bStrikeout = !font.m_bStrikeout;
			return changed;
		case '"':
		{
			int end = text.indexOf('"', i + 1);
			String[] parts = text.substring(i + 1, end < 0 ? text.length() : end).split(",", 2);
			if (!parts[0].equals("-"))
				changed.m_name = parts[0];
			if (parts.length > 1)
			{
				String style = parts[1].toLowerCase();
				changed.m_bBold = style.contains("bold");
				changed.m_bItalic = style.contains("italic");
			}
			return changed;
		}
		default:
			if (!Character.isDigit(code))
				return font;
			int end = i;
			while (end < text.length() && Character.isDigit(text.charAt(end)))
				end++;
			changed.m_nHeight = Integer.parseInt(text.substring(i, end)) * 20;
			return changed;
		}
	}
}
