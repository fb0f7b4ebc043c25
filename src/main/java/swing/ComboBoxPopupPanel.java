package swing;

import R.ComboBox;
import R.Popup;
import app.gfx.Rect;

/**
 * The Swing panel that shows the drop-down list of a combo box.
 */
public class ComboBoxPopupPanel
{
	/** The list as the combo box works it. */
	public Popup m_ssPopup;

	public ComboBoxPopupPanel(ComboBox.View comboBoxView)
	{
		m_ssPopup = new Popup(comboBoxView);
		ComboBox.Model model = comboBoxView.getComboBoxModel();
		String[] items = new String[model.getNumItems()];
		for (int i = 0; i < items.length; i++)
			items[i] = model.getItemText(i + 1, true).toString();
		javax.swing.JList<String> list = new javax.swing.JList<>(items);
		// The list takes the drop-down colour and font of the book, as the box shows its text; the height is in twips.
		list.setBackground(new java.awt.Color(comboBoxView.getPalette().getRGB(comboBoxView.backColor)));
		app.gfx.Font font = comboBoxView.getPaintFont();
		list.setFont(new java.awt.Font(font.m_name, java.awt.Font.PLAIN, 1).deriveFont(
				font.m_nHeight * gfx.DisplayPreferences.getPreferences(comboBoxView.getGroup()).getScreenResolutionY() / 1440f));
		// A model selection of 0 gives -1, which leaves no item selected.
		list.setSelectedIndex(model.getSelection() - 1);
		// At least one row and no more rows than items; an empty model shows no rows.
		list.setVisibleRowCount(Math.min(items.length, Math.max(1, model.getMaxLines())));
		// A click on an item enters it, as Enter does on the highlighted one.
		list.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseReleased(java.awt.event.MouseEvent event)
			{
				int index = list.locationToIndex(event.getPoint());
				// locationToIndex gives -1 only for an empty list.
				if (index < 0)
					return;
				comboBoxView.m_fcv.m_ssView.getLock();
				try
				{
					// Back to the 1-based index of the model, under the lock of the sheet view.
					m_ssPopup.setSelection(index + 1, 0);
				}
				finally
				{
					comboBoxView.m_fcv.m_ssView.releaseLock();
				}
			}
		});
		javax.swing.JScrollPane pane = new javax.swing.JScrollPane(list);
		// The list opens under its cell, at least as wide as the cell.
		Rect cell = comboBoxView.getViewRect();
		java.awt.Dimension size = pane.getPreferredSize();
		pane.setBounds(cell.left, cell.bottom, Math.max(size.width, cell.getWidth()), size.height);
		m_ssPopup.show(pane);
	}
}
