package swing;

import javax.swing.JPanel;

import ui.UIListener;

/**
 * A listener to the actions on the view of a Swing panel.
 */
public abstract class PanelActionListener implements UIListener
{
	/** The panel that shows the view. */
	protected JPanel m_jPanel;

	protected PanelActionListener(JPanel panel)
	{
		m_jPanel = panel;
	}

	/** Lets go of the panel. */
	public void destroy()
	{
		// After destroy m_jPanel is null, so subclasses must not use it then.
		m_jPanel = null;
	}
}
