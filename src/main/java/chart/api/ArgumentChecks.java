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
		return value >= -100 && value <= 100;
	}

	public static boolean checkChartType(short value)
	{
		throw new UnsupportedOperationException("#19");
	}

	public static boolean checkDataPointExplosion(int value)
	{
		throw new UnsupportedOperationException("#19");
	}

	/** 0 gap, 1 zero, 2 span. */
	public static boolean checkEmptyValuesType(short value)
	{
		return value >= 0 && value <= 2;
	}

	public static boolean checkExplosion(int value)
	{
		throw new UnsupportedOperationException("#19");
	}

	/** 0 bottom, 1 top right, 2 top, 3 right, 4 left. */
	public static boolean checkLegendPlacement(short value)
	{
		return value >= 0 && value <= 4;
	}

	/** The angle of the first slice in degrees: 0 to 360. */
	public static boolean checkStartAngle(int value)
	{
		return value >= 0 && value <= 360;
	}

	/** A plot has one or two Y axes. */
	public static boolean checkYAxisCount(int value)
	{
		return value == 1 || value == 2;
	}
}
