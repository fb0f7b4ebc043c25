package chart.api;

import com.mirafen.CellException;

/**
 * The scale of an axis: type (0 category, 1 value, 2 date, 3 series), bounds, units, crossing and
 * order.
 */
public class AxisScale
{
	/** The other axis crosses at zero or at the automatic point. */
	public boolean m_bAutoIntersection;

	/** The other axis crosses at the minimum. */
	public boolean m_bCrossMin;

	public boolean isAutoIntersection()
	{
		return m_bAutoIntersection;
	}

	public short getType()
	{
		throw new UnsupportedOperationException("#19");
	}

	public double getIntersection()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setIntersection(double value, boolean bAuto)
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isCrossMax()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setCrossMax(boolean value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isCrossBetween()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setCrossBetween(boolean value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isReverseOrder()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setReverseOrder(boolean value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isLogarithmic()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setLogarithmic(boolean value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public double getMajorUnit()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setMajorUnit(double value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public double getMinorUnit()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setMinorUnit(double value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isAutoMajorUnit()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setAutoMajorUnit(boolean value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isAutoMinorUnit()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setAutoMinorUnit(boolean value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setMajorUnitAndInterval(short intervalUnit, int intervalNumber)
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setMinorUnitAndInterval(short intervalUnit, int intervalNumber)
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isAutoMaximum()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setAutoMaximum(boolean value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public boolean isAutoMinimum()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setAutoMinimum(boolean value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public double getMaximum() throws CellException
	{
		throw new UnsupportedOperationException("#19");
	}

	public double getMinimum() throws CellException
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setMinAndMax(double minValue, double maxValue)
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getTickFrequency()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setTickFrequency(int value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public int getLabelFrequency()
	{
		throw new UnsupportedOperationException("#19");
	}

	public void setLabelFrequency(int value)
	{
		throw new UnsupportedOperationException("#19");
	}
}
