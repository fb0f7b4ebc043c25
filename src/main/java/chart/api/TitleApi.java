package chart.api;

import chart.ChartElement;
import core.LocaleSettings;

/**
 * The title of a chart or of an axis.
 */
public class TitleApi extends ChartElement
{
	/** Shown even without text; the text comes from a formula. */
	public boolean m_bVisible, m_bFormula;

	/**
	 * Both flags start false until a caller sets them.
	 */
	public TitleApi(LocaleSettings group)
	{
		super(group);
	}

	public boolean isVisible()
	{
		return m_bVisible;
	}

	public boolean isFormula()
	{
		return m_bFormula;
	}
}
