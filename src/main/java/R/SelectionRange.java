package R;

import pivot.PivotRange;

import app.filter.AutoFilterCriteria;

import com.mirafen.CellException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Various operations on a selection range.
 */
public interface SelectionRange {

	public int addArea(int top, int left, int bottom, int right)
		throws CellException;

	public void addSheet(Worksheet sheet) 
		throws CellException;
	
	public void advancedFilter(SelectionRange criteria,  boolean copyResult, boolean dummy, SelectionRange outputRange) 
		throws CellException;

	public AutoFilterCriteria autoFilter() throws CellException;
	
	/**
	 * The cell test may throw CellException, but the sheet overload below does not.
	 */
	public boolean contains(int row, int col) throws CellException;

	public boolean contains(Worksheet rangeSheet);

	/**
	 * Area numbers address the areas counted by getAreaCount.
	 */
	public SelectionRange getArea(int areaNo) throws CellException;
	
	public SelectionRange getArea(SelectionRange classType, int areaNo) 
		throws CellException;
	
	public int getAreaCount();

	/**
	 * Return the cell format object for the selection.
	 * 
	 * @return CellFormat
	 * @throws CellException
	 */
	public CellFormat getCellFormat() throws CellException;

	
	/**
	 * Return the cell format of a specific cell.
	 * @param row			the row index
	 * @param col			the column index
	 * @return CellFormat
	 * @throws CellException
	 */
	public CellFormat getCellFormat(int row, int col) throws CellException;
	
	/**
	 * Returns the starting column for the range.
	 */
	public int getCol1();
	
	/**
	 * Returns the ending column for the range.
	 */
	public int getCol2();
	
	public int getContainingArea(int row, int col) throws CellException;

	/**
	 * Returns the entry of the selection.
	 * 
	 * @return String
	 * @throws CellException
	 */
	public String getEntry() throws CellException;
	
	public PivotRange getPivotRangeRange();
	
	/**
	 * Returns the starting row for the range.
	 */
	public int getRow1();
	
	/**
	 * Returns the ending row for the range.
	 */
	public int getRow2();

	/**
	 * Sheet numbers address the sheets counted by getSheetCount.
	 */
	public Worksheet getSheet(int sheetNo) 
		throws CellException;

	public int getSheetCount();

	public boolean isColHeaderSelected();

	public boolean isRowHeaderSelected();
	
	public boolean isSheetProtected();

	/**
	 * Returns whether the area overlaps with the top-left header
	 */
	public boolean isTopLeftHeaderSelected();

	public void removeArea(int areaNo) throws CellException;

	public void removeSheet(int sheetNo) throws CellException;

	/**
	 * Unlike addArea, this returns nothing.
	 */
	public void setArea(int top, int left, int bottom, int right) 
		throws CellException;

	/**
	 * @param cellFmt
	 *                   CellFormat
	 */
	public void setCellFormat(CellFormat cellFmt) throws CellException;

	public void setColHeaderSelected(boolean colHeaderSelected);
						
	/**
	 * Sets the entry of all cells in the selection
	 * @param entry - the entry to set.
	 * @throws CellException
	 */
	public int setEntry(String entry) throws CellException;

	public void setRowHeaderSelected(boolean rowHeaderSelected);

	public void setSheet(Worksheet sheet);

	public void setTopLeftHeaderSelected(boolean topLeftHeaderSelected);

    /**
     * Writes the selected cells to an OutputStream
     * @param out                   the stream to write to
     * @param options               a formatting options object
     * @throws CellException        if anything goes wrong
     * @throws IOException          if anything goes wrong
     */
    public void write(OutputStream out, WriteOptions options)
        throws CellException, IOException;
    
    /**
     * Writes the selected cells to a flie
     * @param sheetFile             the file to write to
     * @param options               a formatting options object
     * @throws CellException        if anything goes wrong
     * @throws IOException          if anything goes wrong
     */
    public void write(File sheetFile, WriteOptions options)
        throws CellException, IOException;

	/**
	 * Pairs with releaseLock. Every path that takes the lock must release it.
	 */
	public void getLock();
	
	public void releaseLock();

}
