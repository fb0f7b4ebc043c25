package core;

/**
 * A date and time by its parts, and as a serial number: days since 30 December 1899, the time as the
 * fraction. As in the files, the serial numbers count a 29 February 1900, so 1 is 1 January 1900 and
 * 0 is 0 January 1900.
 */
public class RangeRef3d
{
	private static final long DAY_ZERO = java.time.LocalDate.of(1899, 12, 30).toEpochDay();

	public int m_nYear;
	public int m_nMonth;
	public int m_nDay;
	public int m_nHour;
	public int m_nMinute;
	public int m_nSecond;
	public double m_nNumber;

	public RangeRef3d()
	{
	}

	/** The date and time of the serial number; numberToDateTime gives the parts. */
	public RangeRef3d(double number)
	{
		m_nNumber = number;
	}

	/** Takes the current date and time of the computer. */
	public void getDateTime(LocaleSettings group)
	{
		java.time.LocalDateTime now = java.time.LocalDateTime.now();
		m_nYear = now.getYear();
		m_nMonth = now.getMonthValue();
		m_nDay = now.getDayOfMonth();
		m_nHour = now.getHour();
		m_nMinute = now.getMinute();
		m_nSecond = now.getSecond();
	}

	public void dateTimeToNumber()
	{
		dateToNumber();
		m_nNumber += (m_nHour * 3600 + m_nMinute * 60 + m_nSecond) / 86400.0;
	}

	public void dateToNumber()
	{
		// Dates before 1 March 1900 move down one to leave serial 60 for 29 February. 1 January
		// 1900 gives 2 - 1 = 1, 28 February gives 59 and 1 March gives 61. LocalDate.of throws for
		// a day that does not exist.
		m_nNumber = java.time.LocalDate.of(m_nYear, m_nMonth, m_nDay).toEpochDay() - DAY_ZERO;
		if (m_nNumber < 61)
			m_nNumber--;
	}

	/** Whether the serial number has a day part other than day zero. */
	public static boolean hasDisplayableDateComponent(double number)
	{
		return Math.floor(number) != 0;
	}

	/** Whether the serial number has a time of day other than midnight. */
	public static boolean hasValidTimeComponent(double number)
	{
		return number != Math.floor(number);
	}

	/** Sets the parts from the serial number, the time rounded to the second; flags are not used. */
	public void numberToDateTime(int flags)
	{
		// The time is rounded to the second first, so a time just short of midnight rolls into the
		// next day.
		long seconds = Math.round(m_nNumber * 86400.0);
		long day = Math.floorDiv(seconds, 86400);
		// Day 0 and day 60 have no LocalDate, so their parts are set here.
		if (day == 60 || day == 0)
		{
			m_nYear = 1900;
			m_nMonth = day == 0 ? 1 : 2;
			m_nDay = day == 0 ? 0 : 29;
		}
		else
		{
			// Days below 60 get back the day that dateToNumber took off, so day 1 is 1 January
			// 1900.
			java.time.LocalDate date = java.time.LocalDate.ofEpochDay(DAY_ZERO + day + (day < 60 ? 1 : 0));
			m_nYear = date.getYear();
			m_nMonth = date.getMonthValue();
			m_nDay = date.getDayOfMonth();
		}
		int time = Math.floorMod(seconds, 86400);
		m_nHour = time / 3600;
		m_nMinute = time / 60 % 60;
		m_nSecond = time % 60;
	}

	/** The day of the week of the serial number: 0 Sunday to 6 Saturday, 1 January 1900 being a Sunday. */
	public static int getWeekday(double number)
	{
		// Serial 1 gives 0, and serial 61 (1 March 1900) gives 4, a Thursday.
		return Math.floorMod((long) Math.floor(number) + 6, 7);
	}
}
