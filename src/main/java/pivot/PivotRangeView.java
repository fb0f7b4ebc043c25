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
		// Before setController no table can be selected.
		if (controller == null)
			return null;
		// The view must be a SheetView2. When more than one table has selected parts, the first in
		// sheet order wins.
		R.Worksheet sheet = ((R.SheetView2) controller.getView()).getSheet();
		for (int i = 0; i < sheet.getPivotRangeCount(); i++)
			if (sheet.getPivotRangeImpl(i).getAreaCount() > 0)
				return sheet.getPivotRangeImpl(i);
		return null;
	}
}
