package core;

public class LocaleInfo
{
	/** The locale id of the user interface. */
	public int m_lcidUI;
	public char m_ctDecimalSeparator;
	public char m_ctThousandSeparator;
	/** The currency symbol, such as $ or €. */
	public String m_sCurrency;
	/** The order of the parts of a date: 0 month day year, 1 day month year, 2 year month day. */
	public int m_eDateOrder;
	/** The character between the parts of a short date, such as / or . */
	public char m_ctDateSeparator;
	/** Whether times of day are shown in 12 hours with AM and PM. */
	public boolean m_b12Hour;
	/** The texts for AM and PM. */
	public String[] m_asAmPm;
	/** The names of the months, full and short, January first. */
	public String[] m_asMonths;
	public String[] m_asShortMonths;
	/** The names of the days, full and short, Sunday first. */
	public String[] m_asDays;
	public String[] m_asShortDays;

	/** The settings of locale, with lcidUI as the locale id of the user interface. */
	public LocaleInfo(java.util.Locale locale, int lcidUI)
	{
		m_lcidUI = lcidUI;
		java.text.DecimalFormatSymbols symbols = java.text.DecimalFormatSymbols.getInstance(locale);
		m_ctDecimalSeparator = symbols.getDecimalSeparator();
		m_ctThousandSeparator = symbols.getGroupingSeparator();
		m_sCurrency = symbols.getCurrencySymbol();
		java.text.DateFormatSymbols names = java.text.DateFormatSymbols.getInstance(locale);
		m_asAmPm = names.getAmPmStrings();
		// getMonths has a thirteenth entry, which is empty for the Gregorian calendar; copyOf to
		// 12 drops it.
		m_asMonths = java.util.Arrays.copyOf(names.getMonths(), 12);
		m_asShortMonths = java.util.Arrays.copyOf(names.getShortMonths(), 12);
		// getWeekdays is indexed from Calendar.SUNDAY, which is 1, and place 0 is empty, so 1 to 8
		// gives Sunday first.
		m_asDays = java.util.Arrays.copyOfRange(names.getWeekdays(), 1, 8);
		m_asShortDays = java.util.Arrays.copyOfRange(names.getShortWeekdays(), 1, 8);
		// The short date pattern, such as M/d/yy or dd.MM.yy, gives the order and the separator.
		String date = ((java.text.SimpleDateFormat) java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, locale)).toPattern();
		int day = date.indexOf('d'), month = date.indexOf('M'), year = date.indexOf('y');
		// Year first gives 2; otherwise day before month gives 1, and anything else gives 0. So
		// y/MM/dd gives 2, dd.MM.yy gives 1 and M/d/yy gives 0.
		m_eDateOrder = year < month ? 2 : day < month ? 1 : 0;
		// '/' stays when the pattern has no separator.
		m_ctDateSeparator = '/';
		for (int i = 0; i < date.length(); i++)
		{
			char c = date.charAt(i);
			// The separator is the first character that is not a letter, quote or whitespace:
			// M/d/yy gives '/'.
			if (!Character.isLetter(c) && c != '\'' && !Character.isWhitespace(c))
			{
				m_ctDateSeparator = c;
				break;
			}
		}
		String time = ((java.text.SimpleDateFormat) java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, locale)).toPattern();
		// An am/pm marker 'a' in the pattern, as in h:mm a, means a 12-hour clock.
		m_b12Hour = time.indexOf('a') >= 0;
	}

	/** The index of the time format the locale prefers, with or without seconds. */
	public int getPreferredTimeFormatIndex(boolean seconds)
	{
		// The built-in formats 18 h:mm AM/PM, 19 h:mm:ss AM/PM, 20 h:mm and 21 h:mm:ss.
		if (m_b12Hour)
			return seconds ? 19 : 18;
		return seconds ? 21 : 20;
	}
}
