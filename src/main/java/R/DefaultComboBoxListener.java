package R;

/** What a drop-down list of cell validation does when it opens and closes. */
public class DefaultComboBoxListener implements ComboBoxListener
{
	private final ComboBox.View view;

	public DefaultComboBoxListener(ComboBox.View view)
	{
		this.view = view;
	}

	public void onCancel()
	{
		throw new UnsupportedOperationException("#17");
	}

	public void onShow(int x, int y)
	{
		throw new UnsupportedOperationException("#17");
	}
}
