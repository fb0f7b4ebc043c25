package R;

public class BookViewInfo
{
	/**
	 * Sets the window bounds, the active and first visible sheet tab, the share of the width the
	 * tabs take (0..1), the minimized state and whether the tabs show.
	 */
	public void init(int left, int top, int right, int bottom, int activeSheet, int firstSheet, double tabRatio, boolean hidden, boolean minimized, short showTabs)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether the edit bar shows above the sheet. */
	private boolean m_bShowEditBar = true;

	public boolean isShowEditBar()
	{
		return m_bShowEditBar;
	}

	public void setShowEditBar(boolean show)
	{
		m_bShowEditBar = show;
	}
}
