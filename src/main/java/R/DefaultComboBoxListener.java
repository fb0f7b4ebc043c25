package R;

/** What a drop-down list of cell validation does when it opens and closes. */
public class DefaultComboBoxListener extends ViewHost
{
	public DefaultComboBoxListener(ComboBox.View view)
	{
		super(view);
	}

	/** The list has closed. */
	@Override
	public void onCancel()
	{
		popup = null;
	}

	/** The button was pressed: the list of the items opens, once. */
	@Override
	public void onShow(int x, int y)
	{
		if (popup == null)
			popup = button.m_fcv.getClientAdapter().createComboBoxPopup(button);
	}
}
