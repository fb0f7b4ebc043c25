/*
 * Implements the book, sheet and controller listener callbacks with defaults. Most bodies are
 * empty, and the factory and model getters return null. The other boolean hooks return false,
 * while endEdit, startEdit and validationFailed hand back their postfix flag or message argument
 * unchanged. A subclass overrides only the callbacks it needs.
 */
package R;

import app.gfx.Palette;
import app.gfx.TextLayout;

import core.TextRun;

import com.mirafen.CellException;
import com.mirafen.CellModifyEvent;
import com.mirafen.GRObject;

public class EventAdapter implements BookListener, SheetListener, ControllerListener
{
  public void bookInited()
	{
	}

	public void bookUpdate(boolean isNewRecord) throws InterruptedException
	{
	}

	public void cancelEdit()
	{
	}

	public Palette createPalette()
	{
	  return null;
	}
	public TextLayout createTextLayout()
	{
	  return null;
	}

	public void endClipboard()
	{
	}

	/**
	 * The default result is the caller's own postfix flag, so ending an edit never changes it
	 * here.
	 */
	public boolean endEdit (TextRun hData, boolean postfix)
	{
	  return postfix;
	}

	public void endRecalc(boolean isAnything)
	{
	}

	public void modified(int row, int col)
	{
	  // Widens a single-cell change into a call to the eight-argument overload: row and col fill
	  // the first pair, fixed constants fill the next three positions, and -2 goes to depCol,
	  // depRow and sheetIndex. A subclass that overrides only that overload therefore also sees
	  // these calls.
	  modified(row,col,
	 		      16384,1048576,
						16384,
						-2,
						-2,
						-2);
	}

	public void modified(int row1, int col1, int row2, int col2, int row3, int depCol, int depRow, int sheetIndex)
	{
	  // override...
	}

	public void modified()
	{
	  // override..
	}

	public boolean hyperlinkClicked(String hyperRef, int sheetIndex)
	{
	  return false;
	}

	public boolean richStartModified( CellModifyEvent.ModifyAction action,
				int sourceSheet, int sourceRow1,int sourceCol1,int sourceRow2,int sourceCol2,
				int targetSheet, int targetRow1,int targetCol1,int targetRow2,int targetCol2 )
	{
	  return false;
	}

	public void richEndModified( CellModifyEvent.ModifyAction action,
				int sourceSheet, int sourceRow1,int sourceCol1,int sourceRow2,int sourceCol2,
				int targetSheet, int targetRow1,int targetCol1,int targetRow2,int targetCol2 )
	{
	}

  public void selectionChanged()
	{
	}

	public void showError(String error)
	{
	}

	public boolean startEdit(TextRun hData, boolean postfix)
	{
	  return postfix;
	}

  public void  objectClicked(GRObject grObject)
	{
	}

  public void  objectDblClicked(GRObject grObject)
	{
	}

  public void  objectGotFocus(GRObject grObject)
	{
	}

  public void  objectLostFocus(GRObject grObject)
	{
	}

  public void  objectValueChanged(GRObject grObject)
	{
	}

	public void startRecalc()
	{
	}

	/**
	 * Returns the incoming message unchanged; invalidData and correctedData are not read.
	 */
	public short validationFailed(Worksheet sheet, int row, int col, short message, TextRun invalidData, TextRun correctedData)
	{
	  return message;
	}

	public void viewChanged()
	{
	}

	public void viewUpdate()
	{
	}

	public boolean setColumnWidthAuto(Worksheet worksheet, int startCol, int endCol, 
					    int newColWidth, int oldColWidth, boolean isDefaultWidth) throws CellException
  {
    return false;
  }

	public boolean setRowHeightAuto(Worksheet worksheet, int startRow, int endRow, int dy, int oldRowHeight, boolean setByExcel) throws CellException
	{
    return false;
	}

	public void setColumnWidthAuto(Worksheet worksheet, ColumnSpec cols)
		      throws CellException
	{
	}

	public Object getBookModel()
	{
	  return null;
	}
}
