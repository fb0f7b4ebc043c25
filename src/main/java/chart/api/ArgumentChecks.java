package chart.api;

/**
 * Range checks of the values that the chart setters take. Each returns true when the value is
 * allowed.
 */
public class ArgumentChecks
{
	/** The bar overlap in percent, written as c:overlap = -ratio: -100 to 100. */
	public static boolean checkBarGapRatio(int value)
	{
		// The range is symmetric, so the negated value written is also -100 to 100, ends included.
		return value >= -100 && value <= 100;
	}

	/** The plot group types: 0 column, 1 line, 2 and 3 area, 4 bar, 6 pie, 7 doughnut, 8 scatter, 9 bubble, 10 of-pie. */
	public static boolean checkChartType(short value)
	{
		// 5 is refused, though it lies inside the range.
		return value >= 0 && value <= 10 && value != 5;
	}

	/** The distance of a slice from the centre in percent of the radius: 0 to 400. */
	public static boolean checkDataPointExplosion(int value)
	{
		return checkExplosion(value);
	}

	/** 0 gap, 1 zero, 2 span. */
	public static boolean checkEmptyValuesType(short value)
	{
		return value >= 0 && value <= 2;
	}

	public static boolean checkExplosion(int value)
	{
		// Ends included: 0 and 400 both pass.
		return value >= 0 && value <= 400;
	}

	/** 0 bottom, 1 top right, 2 top, 3 right, 4 left. */
	public static boolean checkLegendPlacement(short value)
	{
		return value >= 0 && value <= 4;
	}

	/** The angle of the first slice in degrees: 0 to 360. */
	public static boolean checkStartAngle(int value)
	{
		// Both 0 and 360 pass, though they point the same way.
		return value >= 0 && value <= 360;
	}

	/** A plot has one or two Y axes. */
	public static boolean checkYAxisCount(int value)
	{
		return value == 1 || value == 2;
	}
}
