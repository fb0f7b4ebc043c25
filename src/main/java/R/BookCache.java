package R;

public class BookCache
{
	/** The cells of a sheet that were copied (mode 1) or cut (mode 2) and wait to be pasted; mode 0 is empty. */
	public static class Clipboard extends CellRange
	{
		private Worksheet sheet;
		private int mode;

		public void copy(Worksheet sheet, int row1, int col1, int row2, int col2)
		{
			take(sheet, row1, col1, row2, col2, 1);
		}

		public void cut(Worksheet sheet, int row1, int col1, int row2, int col2)
		{
			take(sheet, row1, col1, row2, col2, 2);
		}

		private void take(Worksheet sheet, int row1, int col1, int row2, int col2, int mode)
		{
			this.sheet = sheet;
			set(row1, col1, row2, col2);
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

		/** Empties the clipboard. */
		public void cancel()
		{
			sheet = null;
			mode = 0;
		}
	}

	public final Clipboard clipboard = new Clipboard();

	public CalcEngine getCalcEngine()
	{
		throw new UnsupportedOperationException("#9");
	}
}
