package chart;

/**
 * One entry of a legend.
 */
public class LegendItem
{
	/** The entry is shown. */
	public boolean m_bVisible = true;
	/** The entry's own text settings, or null. */
	public ChartElement m_label;

	public boolean isVisible()
	{
		return m_bVisible;
	}

	/**
	 * A null label means the entry has no text settings of its own.
	 */
	public boolean hasLabel()
	{
		return m_label != null;
	}

	public ChartElement getLabelImpl()
	{
		return m_label;
	}
}
