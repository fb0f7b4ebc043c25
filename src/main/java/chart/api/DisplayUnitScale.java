package chart.api;

/**
 * The scale of a value axis, with the unit its labels are shown in.
 */
public class DisplayUnitScale extends AxisScale
{
	/** 0 none, -1 custom (displayUnitValue), 1 hundreds ... 9 trillions. */
	public short displayUnit;

	/** The divisor of a custom display unit. */
	public double displayUnitValue;

	public DisplayUnitScale()
	{
		// Always a scale of type 1.
		super((short) 1);
	}

	public void setValueScaleDisplayUnit(short displayUnit, short valueScale)
	{
		this.displayUnit = displayUnit;
		// valueScale is kept only for a custom unit. Any other unit leaves displayUnitValue as it
		// was.
		if (displayUnit == -1)
			displayUnitValue = valueScale;
	}
}
