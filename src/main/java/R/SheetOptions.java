package R;

/** What a sheet shows besides its cells, on the screen or on paper. */
public interface SheetOptions
{
	/**
	 * Whether the grid lines between the cells show.
	 */
	boolean isShowGridLines();

	/** Whether pane shows the row headings. */
	boolean isShowRowHeading(int pane);

	/** Whether pane shows the column headings. */
	boolean isShowColHeading(int pane);
}
