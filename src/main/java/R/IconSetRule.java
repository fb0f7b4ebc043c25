package R;

/**
 * The settings of an icon-set rule. Icon sets 0 to 7 have three icons, 8 to 12 four and 13 to
 * 16 five, with one threshold per icon.
 */
public class IconSetRule
{
	/** 3TrafficLights1 unless a file names another set. */
	private int m_iconSet = 3;
	private boolean m_bPercentileValues;
	private boolean m_bReverseOrder;
	private boolean m_bShowIconOnly;
	private CfvoCriterion[] m_iconCriteria = new CfvoCriterion[3];

	/**
	 * Makes room for as many thresholds as the set has icons.
	 */
	public void setIconSet(int iconSet)
	{
		m_iconSet = iconSet;
		m_iconCriteria = new CfvoCriterion[iconSet <= 7 ? 3 : iconSet <= 12 ? 4 : 5];
	}

	public void setPercentileValues(boolean value)
	{
		m_bPercentileValues = value;
	}

	public void setReverseOrder(boolean value)
	{
		m_bReverseOrder = value;
	}

	public void setShowIconOnly(boolean value)
	{
		m_bShowIconOnly = value;
	}

	public int getIconSet()
	{
		return m_iconSet;
	}

	public boolean isPercentileValues()
	{
		return m_bPercentileValues;
	}

	public boolean isReverseOrder()
	{
		return m_bReverseOrder;
	}

	public boolean isShowIconOnly()
	{
		return m_bShowIconOnly;
	}

	public CfvoCriterion[] getIconCriteria()
	{
		return m_iconCriteria;
	}
}
