package R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.filter.AutoFilterCriteria;
import app.filter.DataFilter;
import com.mirafen.CellException;
import core.TextRun;
import pivot.PivotRange;

/**
 * A range of a book as the selection of a view gives it: its sheets, its areas and the headers
 * selected. The cell values and formats go to the first cell or the areas of the first sheet.
 */
public class SelectedRange implements SelectionRange
{
	/**
	 * Most getters read area 0 of sheet 0, so with no area or no sheet they throw
	 * IndexOutOfBoundsException.
	 */
	private final BookContext m_book;
	private final List<Worksheet> m_sheets = new ArrayList<>();
	private final List<CellRange> m_areas = new ArrayList<>();
	private boolean m_bRowHeaderSelected;
	private boolean m_bColHeaderSelected;
	private boolean m_bTopLeftHeaderSelected;

	/** The range of the selection of the active sheet of book. */
	SelectedRange(BookContext book, Selection selection)
	{
		m_book = book;
		m_sheets.add(selection.getSheet());
		for (int i = 0; i < selection.getAreaCount(); i++)
			m_areas.add(new CellRange(selection.getAreaConst(i)));
	}

	private SelectedRange(SelectedRange src, CellRange area)
	{
		m_book = src.m_book;
		// The sheets go into a list of its own, so adding or removing sheets on one range leaves
		// the other as it is.
		m_sheets.addAll(src.m_sheets);
		m_areas.add(new CellRange(area));
	}

	public int addArea(int top, int left, int bottom, int right) throws CellException
	{
		m_areas.add(new CellRange(top, left, bottom, right));
		// Gives the index of the new area. An area equal to one already there is still added.
		return m_areas.size() - 1;
	}

	public void addSheet(Worksheet sheet) throws CellException
	{
		if (!m_sheets.contains(sheet))
			m_sheets.add(sheet);
	}

	/**
	 * Shows the records of the first area that the criteria pick, in place, or with copyResult
	 * copies them to outputRange; dummy is not used.
	 */
	public void advancedFilter(SelectionRange criteria, boolean copyResult, boolean dummy, SelectionRange outputRange) throws CellException
	{
		// DataFilter.extract takes its ranges as model.SheetRange formulas, the records first.
		m_sheets.get(0).getDataFilter().extract(sheetRange(this), sheetRange(criteria), copyResult ? sheetRange(outputRange) : null, !copyResult,
				false);
	}

	// The first area of the first sheet of range, as the formula of an absolute reference.
	private static model.SheetRange sheetRange(SelectionRange range) throws CellException
	{
		model.SheetRange formula = new model.SheetRange();
		formula.m_firstToken = new db.filter.AreaToken(range.getSheet(0), null, range.getRow1(), false, range.getCol1(), false, range.getRow2(),
				false, range.getCol2(), false);
		return formula;
	}

	/**
	 * Turns the auto filter of the first sheet on over the first area, whose first row holds the
	 * headers, in place of one that was on; gives the filter of the first column.
	 */
	public AutoFilterCriteria autoFilter() throws CellException
	{
		CellRange area = m_areas.get(0);
		DataFilter filter = m_sheets.get(0).getDataFilter();
		// A filter that is on is stopped first, so the new one takes its place.
		if (filter.getAutoFilterCount() > 0)
			filter.stopAutoFilter();
		filter.startAutoFilter(area);
		return filter.getAutoFilter(0);
	}

	public boolean contains(int row, int col) throws CellException
	{
		return getContainingArea(row, col) >= 0;
	}

	public boolean contains(Worksheet rangeSheet)
	{
		return m_sheets.contains(rangeSheet);
	}

	public SelectionRange getArea(int areaNo) throws CellException
	{
		return new SelectedRange(this, m_areas.get(areaNo));
	}

	/** The area as a range like this one, whatever the class of classType. */
	public SelectionRange getArea(SelectionRange classType, int areaNo) throws CellException
	{
		return getArea(areaNo);
	}

	public int getAreaCount()
	{
		return m_areas.size();
	}

	public CellFormat getCellFormat() throws CellException
	{
		CellRange area = m_areas.get(0);
		// The book is asked by rows and columns alone, without a sheet of this range.
		return m_book.getCellFormat(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
	}

	public CellFormat getCellFormat(int row, int col) throws CellException
	{
		return m_book.getCellFormat(row, col, row, col);
	}

	public int getCol1()
	{
		return m_areas.get(0).getCol1();
	}

	public int getCol2()
	{
		return m_areas.get(0).getCol2();
	}

	public int getContainingArea(int row, int col) throws CellException
	{
		// Gives the first area holding the cell, in the order the areas were added.
		for (int i = 0; i < m_areas.size(); i++)
		{
			if (m_areas.get(i).contains(row, col))
				return i;
		}
		return -1;
	}

	public String getEntry() throws CellException
	{
		CellRange area = m_areas.get(0);
		return m_book.getEntry(m_sheets.get(0).getSheetNumber(), area.getRow1(), area.getCol1());
	}

	public PivotRange getPivotRangeRange()
	{
		return m_sheets.get(0).getPivotRange(m_areas.get(0));
	}

	public int getRow1()
	{
		return m_areas.get(0).getRow1();
	}

	public int getRow2()
	{
		return m_areas.get(0).getRow2();
	}

	public Worksheet getSheet(int sheetNo) throws CellException
	{
		return m_sheets.get(sheetNo);
	}

	public int getSheetCount()
	{
		return m_sheets.size();
	}

	public boolean isColHeaderSelected()
	{
		return m_bColHeaderSelected;
	}

	public boolean isRowHeaderSelected()
	{
		return m_bRowHeaderSelected;
	}

	public boolean isSheetProtected()
	{
		return m_sheets.get(0).isProtected();
	}

	public boolean isTopLeftHeaderSelected()
	{
		return m_bTopLeftHeaderSelected;
	}

	public void removeArea(int areaNo) throws CellException
	{
		// The areas after it move down one index.
		m_areas.remove(areaNo);
	}

	public void removeSheet(int sheetNo) throws CellException
	{
		m_sheets.remove(sheetNo);
	}

	/** Makes the range the one area. */
	public void setArea(int top, int left, int bottom, int right) throws CellException
	{
		m_areas.clear();
		addArea(top, left, bottom, right);
	}

	/** Gives every area of the range the format. */
	public void setCellFormat(CellFormat cellFmt) throws CellException
	{
		// Each area goes to the book once, not once for each sheet.
		for (CellRange area : m_areas)
			m_book.setCellFormat(cellFmt, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
	}

	public void setColHeaderSelected(boolean colHeaderSelected)
	{
		m_bColHeaderSelected = colHeaderSelected;
	}

	/** Enters the text into the first cell as typed; gives what Worksheet.enter gives. */
	public int setEntry(String entry) throws CellException
	{
		CellRange area = m_areas.get(0);
		Worksheet sheet = m_sheets.get(0);
		// Only the top-left cell of the first area gets the text, read with the basic locale of
		// the book's group.
		return sheet.enter(null, sheet.getBook().getGroup().getBasicLocaleInfo(), area.getRow1(), area.getCol1(), new TextRun(entry));
	}

	public void setRowHeaderSelected(boolean rowHeaderSelected)
	{
		m_bRowHeaderSelected = rowHeaderSelected;
	}

	/** Makes the range one of the sheet alone. */
	public void setSheet(Worksheet sheet)
	{
		m_sheets.clear();
		m_sheets.add(sheet);
	}

	public void setTopLeftHeaderSelected(boolean topLeftHeaderSelected)
	{
		m_bTopLeftHeaderSelected = topLeftHeaderSelected;
	}

	/** Writes the areas of each sheet in turn as tab-separated UTF-8 text. */
	public void write(OutputStream out, WriteOptions options) throws CellException, IOException
	{
		// The lock is taken before the try, so a failing getLock is not followed by releaseLock.
		// It is held while every area of every sheet is written.
		getLock();
		try
		{
			// Each area is written through a new io.Workbook over the same stream, sheet by sheet.
			// This method does not close out.
			for (Worksheet sheet : m_sheets)
				for (CellRange area : m_areas)
					// 65001 is the code page of UTF-8.
					sheet.writeTabbedText(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), false, new io.Workbook(out), null, (short) 65001);
		}
		catch (IOException | CellException e)
		{
			// IOException and CellException pass through as they are. Any other exception,
			// unchecked ones too, comes out as a CellException.
			throw e;
		}
		catch (Exception e)
		{
			throw new CellException(e);
		}
		finally
		{
			releaseLock();
		}
	}

	public void write(File sheetFile, WriteOptions options) throws CellException, IOException
	{
		// The file is closed even when writing fails.
		try (OutputStream out = new java.io.FileOutputStream(sheetFile))
		{
			write(out, options);
		}
	}

	public void getLock()
	{
		m_book.getLock();
	}

	public void releaseLock()
	{
		m_book.releaseLock();
	}
}
