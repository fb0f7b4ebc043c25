package pivot;

import M.ClientController;

/**
 * Turns the input on the pivot tables of a view into changes of the tables.
 */
public class PivotRangeController extends ClientController
{
	/** The controller of the sheet view that the tables are shown in. */
	private final ClientController owner;
	private final PivotRangeView rangeView;

	public PivotRangeController(ClientController owner, PivotRangeView rangeView)
	{
		// Uses the view of the owner's controller, so both act on the same sheet view.
		super(owner.getView());
		this.owner = owner;
		this.rangeView = rangeView;
	}
}
