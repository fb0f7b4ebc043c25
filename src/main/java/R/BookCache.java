package R;

public class BookCache
{
	/** The cells of a sheet that were copied (mode 1) or cut (mode 2) and wait to be pasted; mode 0 is empty. */
	public static class Clipboard extends CellRange
	{
		private Worksheet sheet;
		private int mode;
		private SheetView2 sourceView;

		public void copy(Worksheet sheet, int row1, int col1, int row2, int col2)
		{
			// Mode 1 marks the cells as copied.
			take(sheet, row1, col1, row2, col2, 1);
		}

		public void cut(Worksheet sheet, int row1, int col1, int row2, int col2)
		{
			// Mode 2 marks the cells as cut; the cells themselves are not changed here.
			take(sheet, row1, col1, row2, col2, 2);
		}

		private void take(Worksheet sheet, int row1, int col1, int row2, int col2, int mode)
		{
			this.sheet = sheet;
			set(row1, col1, row2, col2);
			// The sheet, range and mode are set one after the other, so each call replaces
			// whatever was taken before.
			this.mode = mode;
		}

		public Worksheet getSheet()
		{
			return sheet;
		}

		public int getMode()
		{
			return mode;
		}

		/** How the marked cells are shown: from 8 on with a moving frame, bit 1 also inverted; cells that wait to be pasted get the frame. */
		public int getState()
		{
			// Copy and cut both show the moving frame; bit 1 (inverted) is never set here.
			return mode == 0 ? 0 : 8;
		}

		/** Empties the clipboard. */
		public void cancel()
		{
			// Only the sheet and mode are cleared; the range and the source view keep their old
			// values.
			sheet = null;
			mode = 0;
		}

		/** The view that the cells were cut or copied in, or null. */
		public SheetView2 getSourceView()
		{
			return sourceView;
		}

		public void setSourceView(SheetView2 sourceView)
		{
			this.sourceView = sourceView;
		}
	}

	/** The clipboard that all books share, so that cells copied in one view can be pasted in another. */
	private static final Clipboard s_clipboard = new Clipboard();

	/**
	 * Every BookCache shares this one clipboard, so copying in one book replaces what was copied
	 * in another.
	 */
	public final Clipboard clipboard = s_clipboard;

	/** The engine that parses and calculates the formulas of the book. */
	private final CalcEngine calcEngine = new CalcEngine();

	public CalcEngine getCalcEngine()
	{
		return calcEngine;
	}

	/** The view of the book that the user works in now, or null. */
	public BookListener getCurrentBookListener()
	{
		// The view whose device has the keyboard focus, among the views of the books of the engine.
		for (Workbook book : calcEngine.m_books)
			for (BookListener listener : book.bookListeners)
				if (listener instanceof SheetView2 && ((SheetView2) listener).getAdapter() != null
						&& ((SheetView2) listener).getAdapter().isFocus())
					return listener;
		// Views that are not SheetView2, or have no device, never count. With no focused view, or
		// no books, the result is null.
		return null;
	}
}
