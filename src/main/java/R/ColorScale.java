package R;

import java.util.ArrayList;

/**
 * The thresholds of a colour-scale rule, each a ColorCriterion, lowest first.
 */
public class ColorScale
{
	/**
	 * A raw list; the caller adds ColorCriterion items and casts them when read.
	 */
	private final ArrayList m_criteria = new ArrayList();

	public ArrayList getCriteria()
	{
		return m_criteria;
	}
}
