package R;

/**
 * The listener of a combo box view: it is told when the dropdown button is pressed or cancelled
 * and when an item is picked, and it owns the popup list.
 */
public abstract class ViewHost implements ComboBoxListener
{
	/** The combo box view whose button this listener serves. */
	protected ComboBox.View button;
	/** The open popup list, or null. */
	protected Popup popup;

	protected ViewHost(ComboBox.View view)
	{
		// The view is the button that this listener serves.
		button = view;
	}

	public ComboBox.View getView()
	{
		return button;
	}

	public Popup getPopup()
	{
		return popup;
	}

	protected boolean isPopupAllowed()
	{
		// A list opens only with items to show.
		return button.getComboBoxModel().getNumItems() > 0;
	}

	/** An item of the list was chosen: the list closes and the button comes up. */
	public void onSelection()
	{
		// Unlike onCancel, the popup is dropped without close().
		button.onCancel();
		popup = null;
	}

	public void onShow(int x, int y)
	{
		// The list opens once, where it is allowed.
		if (popup == null && isPopupAllowed())
			popup = button.m_fcv.getClientAdapter().createComboBoxPopup(button);
	}

	public void onCancel()
	{
		// A second cancel does nothing more, since popup is already null.
		if (popup != null)
			popup.close();
		popup = null;
	}
}
