package R;

import client.ViewBase;

/** The cell frame of a check box control. */
public class FieldSheetView extends CellFrame
{
	public CheckBoxField getFcFieldButton()
	{
		// Throws ClassCastException when the frame holds another kind of field.
		return (CheckBoxField) m_fc;
	}

	/** The view of the control that the frame hosts. */
	public ViewBase getView()
	{
		// The control paints on the device of the sheet view that shows its cell.
		return m_ssView;
	}
}
