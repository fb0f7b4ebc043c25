package R;

/**
 * A threshold of a colour scale, data bar or icon set: its type (0 num, 1 min, 2 max,
 * 3 percent, 4 formula, 5 percentile) and the value text that goes with it.
 */
public class CfvoCriterion
{
	private int m_type;
	/**
	 * The number or formula text of the threshold; min and max thresholds never read it.
	 */
	private String m_value;

	public CfvoCriterion()
	{
	}

	public CfvoCriterion(int type, String value)
	{
		m_type = type;
		m_value = value;
	}

	public void setType(int type)
	{
		m_type = type;
	}

	public void setValue(String value)
	{
		m_value = value;
	}

	public int getType()
	{
		return m_type;
	}

	public String getValue()
	{
		return m_value;
	}
}
