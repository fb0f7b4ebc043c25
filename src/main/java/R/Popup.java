package R;

/** The open list of a drop-down control. */
public class Popup
{
	/**
	 * The view whose model holds the items and whose device shows the list.
	 */
	private final ComboBox.View view;
	// The highlighted item, counted from 1; 0 for none.
	private int highlight;

	/** The list of view, opened with its selected item highlighted. */
	public Popup(ComboBox.View view)
	{
		this.view = view;
		// The highlight starts on the item that the model has selected.
		highlight = view.getComboBoxModel().getSelection();
	}

	// The list shown on the device of the view, or null.
	private java.awt.Component shown;

	/** Shows list on the device of the view, over its cells. */
	public void show(java.awt.Component list)
	{
		// Kept so that close takes off the same component that show added.
		shown = list;
		view.m_fcv.getClientAdapter().add(list);
	}

	/** Takes the shown list off the device. */
	public void close()
	{
		// A second close finds nothing shown and removes nothing.
		if (shown != null)
			view.m_fcv.getClientAdapter().remove(shown);
		shown = null;
	}

	/** Moves the highlight to item; select is the action that ComboBox.selChanged was given. */
	public void setSelection(int item, int select)
	{
		ComboBox.Model model = view.getComboBoxModel();
		// A move past either end of the list keeps the highlight where it is.
		if (item >= 1 && item <= model.getNumItems())
			highlight = item;
		// 0 takes the highlighted item, as Enter does; 1 only moves, and -1 closes the list unchosen.
		if (select == 0 && highlight != 0)
		{
			// The model's selection changes before the listener hears of it.
			model.setSelection(highlight, true);
			((ViewHost) view.getListener()).onSelection();
		}
	}
}
