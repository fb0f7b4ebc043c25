package pivot;

/** Shows the selection of the pivot tables of a sheet in a sheet view and takes clicks on them. */
public class PivotRangeView
{
	private PivotRangeController controller;

	public void setController(PivotRangeController controller)
	{
		this.controller = controller;
	}

	/** The pivot table whose parts are selected, or null. */
	public PivotRange getSelectedPivotRange()
	{
		throw new UnsupportedOperationException("#10");
	}
}
