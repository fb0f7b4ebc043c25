package swing;

import R.ComboBox;
import R.Popup;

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
	}
}
