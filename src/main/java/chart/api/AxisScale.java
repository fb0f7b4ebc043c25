package chart.api;

import com.mirafen.CellException;

/**
 * The scale of an axis: type (0 category, 1 value, 2 date, 3 series), bounds, units, crossing and
 * order.
 */
public class AxisScale
{
	/** The other axis crosses at zero or at the automatic point. */
	public boolean m_bAutoIntersection = true;

	/** The other axis crosses at the minimum. */
	public boolean m_bCrossMin;

	/** The time unit of the major and of the minor unit of a date scale (0 days, 5 months, 7 years). */
	public short m_sMajorUnitType, m_sMinorUnitType;

	private final short type;
	private double intersection, majorUnit, minorUnit, maximum, minimum;
	private boolean crossMax, crossBetween = true, reverseOrder, logarithmic;
	private boolean autoMajorUnit = true, autoMinorUnit = true, autoMaximum = true, autoMinimum = true;
	private int tickFrequency = 1, labelFrequency = 1;

	public AxisScale(short type)
	{
		this.type = type;
	}

	public boolean isAutoIntersection()
	{
		return m_bAutoIntersection;
	}

	public short getType()
	{
		return type;
	}

	public double getIntersection()
	{
		return intersection;
	}

	/**
	 * An explicit crossing point clears both crossMax and m_bCrossMin, so whichever of this and
	 * setCrossMax is called last decides where the other axis crosses.
	 */
	public void setIntersection(double value, boolean bAuto)
	{
		intersection = value;
		m_bAutoIntersection = bAuto;
		crossMax = m_bCrossMin = false;
	}

	public boolean isCrossMax()
	{
		return crossMax;
	}

	public void setCrossMax(boolean value)
	{
		// Leaves m_bAutoIntersection and m_bCrossMin as they are.
		crossMax = value;
	}

	public boolean isCrossBetween()
	{
		return crossBetween;
	}

	public void setCrossBetween(boolean value)
	{
		crossBetween = value;
	}

	public boolean isReverseOrder()
	{
		return reverseOrder;
	}

	public void setReverseOrder(boolean value)
	{
		reverseOrder = value;
	}

	public boolean isLogarithmic()
	{
		return logarithmic;
	}

	public void setLogarithmic(boolean value)
	{
		logarithmic = value;
	}

	public double getMajorUnit()
	{
		return majorUnit;
	}

	public void setMajorUnit(double value)
	{
		// A given unit turns the automatic unit off. setAutoMajorUnit(true) afterwards keeps the
		// stored value but marks it automatic again.
		majorUnit = value;
		autoMajorUnit = false;
	}

	public double getMinorUnit()
	{
		return minorUnit;
	}

	public void setMinorUnit(double value)
	{
		minorUnit = value;
		autoMinorUnit = false;
	}

	public boolean isAutoMajorUnit()
	{
		return autoMajorUnit;
	}

	public void setAutoMajorUnit(boolean value)
	{
		autoMajorUnit = value;
	}

	public boolean isAutoMinorUnit()
	{
		return autoMinorUnit;
	}

	public void setAutoMinorUnit(boolean value)
	{
		autoMinorUnit = value;
	}

	public void setMajorUnitAndInterval(short intervalUnit, int intervalNumber)
	{
		// The unit type is stored first. The interval count becomes the major unit, widened to
		// double, and the automatic major unit is turned off.
		m_sMajorUnitType = intervalUnit;
		setMajorUnit(intervalNumber);
	}

	public void setMinorUnitAndInterval(short intervalUnit, int intervalNumber)
	{
		// As for the major unit: the count becomes the minor unit, and the automatic minor unit is
		// turned off.
		m_sMinorUnitType = intervalUnit;
		setMinorUnit(intervalNumber);
	}

	public boolean isAutoMaximum()
	{
		return autoMaximum;
	}

	public void setAutoMaximum(boolean value)
	{
		autoMaximum = value;
	}

	public boolean isAutoMinimum()
	{
		return autoMinimum;
	}

	public void setAutoMinimum(boolean value)
	{
		autoMinimum = value;
	}

	/** The fixed maximum; an automatic one follows the data as the chart is drawn. */
	public double getMaximum() throws CellException
	{
		return maximum;
	}

	public double getMinimum() throws CellException
	{
		return minimum;
	}

	public void setMinAndMax(double minValue, double maxValue)
	{
		// Both bounds are fixed together. Each can be made automatic again on its own through
		// setAutoMinimum or setAutoMaximum.
		minimum = minValue;
		maximum = maxValue;
		autoMinimum = autoMaximum = false;
	}

	public int getTickFrequency()
	{
		return tickFrequency;
	}

	public void setTickFrequency(int value)
	{
		tickFrequency = value;
	}

	public int getLabelFrequency()
	{
		return labelFrequency;
	}

	public void setLabelFrequency(int value)
	{
		labelFrequency = value;
	}
}
