/*
 * Holds the display settings for a data bar: its colour, whether the cell value is shown, minimum
 * and maximum percentages, and a CfvoCriterion for each end point. Every field is a plain getter
 * and setter pair with no validation, so callers must keep the values consistent.
 */
package R;

import java.awt.Color;

public class DataBarFormat
{
	/**
	 * Shared by every instance as the starting colour; java.awt.Color is immutable, so no instance
	 * can change it through the shared reference.
	 */
	private static Color defaultBarColor = new Color(255, 99, 142, 198);
	
	private Color	barColor		 = defaultBarColor;
	private boolean showValue		 = true;
	/**
	 * No setter checks that percentMin stays below percentMax or that either lies within 0 to 100.
	 */
	private int		percentMax		 = 90;
	private int		percentMin		 = 10;
	private CfvoCriterion maxPoint	 = new CfvoCriterion(2, "0");
	private CfvoCriterion minPoint   = new CfvoCriterion(1, "0");
	
	public DataBarFormat()
	{
		// Nothing to do
	}
	
	public void setBarColor(Color barColor)
	{
		this.barColor = barColor;
	}
	
	public Color getBarColor()
	{
		return barColor;
	}
	
	public void setMaxPoint(CfvoCriterion maxPoint)
	{
		this.maxPoint = maxPoint;
	}
	
	public CfvoCriterion getMaxPoint()
	{
		return maxPoint;
	}
	
	public void setMinPoint(CfvoCriterion minPoint)
	{
		this.minPoint = minPoint;
	}
	
	public CfvoCriterion getMinPoint()
	{
		return minPoint;
	}
	
	public void setPercentMax(int percentMax)
	{
		this.percentMax = percentMax;
	}
	
	public int getPercentMax()
	{
		return percentMax;
	}
	
	public void setPercentMin(int percentMin)
	{
		this.percentMin = percentMin;
	}
	
	public int getPercentMin()
	{
		return percentMin;
	}
	
	public void setShowValue(boolean showValue)
	{
		this.showValue = showValue;
	}
	
	public boolean getShowValue()
	{
		return showValue;
	}

}
