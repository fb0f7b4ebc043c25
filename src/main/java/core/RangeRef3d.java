package core;

/** A date and time by its parts, and as a serial number: days since 30 December 1899, the time as the fraction. */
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
		m_nNumber = java.time.LocalDate.of(m_nYear, m_nMonth, m_nDay).toEpochDay() - DAY_ZERO;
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
		long seconds = Math.round(m_nNumber * 86400.0);
		java.time.LocalDateTime dateTime = java.time.LocalDate.ofEpochDay(DAY_ZERO).atStartOfDay().plusSeconds(seconds);
		m_nYear = dateTime.getYear();
		m_nMonth = dateTime.getMonthValue();
		m_nDay = dateTime.getDayOfMonth();
		m_nHour = dateTime.getHour();
		m_nMinute = dateTime.getMinute();
		m_nSecond = dateTime.getSecond();
	}
}
