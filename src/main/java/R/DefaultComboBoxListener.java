package R;

/** What a drop-down list of cell validation does when it opens and closes. */
public class DefaultComboBoxListener extends ViewHost
{
	public DefaultComboBoxListener(ComboBox.View view)
	{
		super(view);
	}

	/** The chosen item is entered in the cell that the list stands on, as if typed there. */
	@Override
	public void onSelection()
	{
		super.onSelection();
		// The item is entered at the view's active cell, read with the book's basic locale.
		SheetView2 sheetView = button.m_fcv.m_ssView;
		ComboBox.Model model = button.getComboBoxModel();
		Worksheet sheet = sheetView.getSheet();
		try
		{
			sheet.enter(null, sheet.getBook().getGroup().getBasicLocaleInfo(), sheetView.getActiveRow(),
					sheetView.getActiveCol(), model.getItemText(model.getSelection(), false));
		}
		catch (com.mirafen.CellException e)
		{
			// A rejected entry is shown to the user and not thrown further.
			button.showError(e);
		}
	}

	/** The button was pressed: the list of the items opens, once. */
	@Override
	public void onShow(int x, int y)
	{
		if (popup == null)
			popup = button.m_fcv.getClientAdapter().createComboBoxPopup(button);
	}
}
