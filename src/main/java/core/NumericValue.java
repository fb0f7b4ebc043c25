package core;

import base.CompareContext;

/**
 * A value of one of five kinds, chosen by m_eType. Every setter empties the value first, so
 * through the setters m_text is non-null only for text.
 */
public class NumericValue
{
	/** 0 empty, 1 number, 2 text, 3 logical, 4 error. */
	public int m_eType;
	/** The number; for a logical 1 or 0, for an error its code. */
	public double m_nNumber;
	/** The text of a text value, else null. */
	public TextRun m_text;

	public int getType()
	{
		return m_eType;
	}

	public boolean isEmpty()
	{
		return m_eType == 0;
	}

	public boolean isNumber()
	{
		return m_eType == 1;
	}

	public boolean isText()
	{
		return m_eType == 2;
	}

	public boolean isLogical()
	{
		return m_eType == 3;
	}

	/** Whether the value is the number 0. */
	public boolean isZero()
	{
		// False for the logical FALSE and for an empty value, although both hold 0.
		return m_eType == 1 && m_nNumber == 0;
	}

	public boolean isError()
	{
		return m_eType == 4;
	}

	public double getNumber()
	{
		return m_nNumber;
	}

	public boolean getLogical()
	{
		// True for any non-zero number, not only 1. False for empty and text values, whose number
		// is 0.
		return m_nNumber != 0;
	}

	/** The shared value zero, read where a value is needed but nothing may change it. */
	public static final NumericValue m_zero = new NumericValue();

	static
	{
		m_zero.setValue(0.0);
	}

	public short getError()
	{
		// The code is kept as a double and cut to a short here.
		return (short) m_nNumber;
	}

	public void setError(int error)
	{
		setExcelError(error);
	}

	public int getExcelError()
	{
		return (int) m_nNumber;
	}

	public void setEmpty()
	{
		m_eType = 0;
		m_nNumber = 0;
		m_text = null;
	}

	public void clear()
	{
		setEmpty();
	}

	public void copy(NumericValue src)
	{
		m_eType = src.m_eType;
		m_nNumber = src.m_nNumber;
		// The text gets a TextRun of its own, so later changes to src's text do not reach this
		// value.
		m_text = null;
		if (src.m_text != null)
		{
			m_text = new TextRun();
			m_text.copy(src.m_text);
		}
	}

	public void setZero()
	{
		setValue(0.0);
	}

	public void setValue(double value)
	{
		setEmpty();
		m_eType = 1;
		m_nNumber = value;
	}

	public void setValue(boolean value)
	{
		setEmpty();
		m_eType = 3;
		m_nNumber = value ? 1 : 0;
	}

	public void setValue(TextRun text)
	{
		setEmpty();
		m_eType = 2;
		m_text = new TextRun();
		m_text.copy(text);
	}

	public void setText(String text)
	{
		setEmpty();
		m_eType = 2;
		m_text = new TextRun(text);
	}

	public void setExcelError(int error)
	{
		setEmpty();
		m_eType = 4;
		m_nNumber = error;
	}

	/** The texts of the error values by their codes 1 to 7. */
	private static final String[] ERROR_TOKENS = { null, "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A" };
	/**
	 * Indexed by getLogical(): 0 is FALSE and 1 is TRUE.
	 */
	private static final String[] LOGICAL_TOKENS = { "FALSE", "TRUE" };
	/** A whole number and a fraction, such as 1 1/2. */
	private static final java.util.regex.Pattern FRACTION = java.util.regex.Pattern.compile("(\\d+) +(\\d+)/(\\d+)");
	/** Hours, minutes and seconds, or minutes, seconds and tenths, such as 13:45, 1:30:15 or 1:30.5. */
	private static final java.util.regex.Pattern TIME = java.util.regex.Pattern.compile("(\\d{1,5})(?::(\\d{1,2}))?(?::(\\d{1,2}))?(?:([.,])(\\d+))?");
	/** Two or three numbers with the same separator between them, such as 1/2/2020 or 15.3. */
	private static final java.util.regex.Pattern NUMERIC_DATE = java.util.regex.Pattern.compile("(\\d{1,4})([^\\d\\s])(\\d{1,4})(?:\\2(\\d{1,4}))?");

	/** Reads text as a number in the group's locale; on success also puts the format it implies into formatIndex[0]. */
	public boolean stringToNumber(LocaleSettings group, String text, short[] formatIndex)
	{
		ReferenceBuffer parser = group.getStringParser(text);
		boolean number = stringToNumber(group, parser, formatIndex);
		group.release(parser);
		return number;
	}

	/** Reads the text that parser has not read yet as a number, as stringToNumber(group, String, formatIndex) does. */
	public boolean stringToNumber(LocaleSettings group, ReferenceBuffer parser, short[] formatIndex)
	{
		// A logical, an error, a number (with sign, parentheses, thousands, percent, currency,
		// exponent or fraction) or a date and time; anything else leaves the parser where it was.
		String text = new String(parser.m_chars, parser.m_nNext, parser.getNrCharsLeft()).strip();
		LocaleInfo info = group.getBasicLocaleInfo();
		// -1 means no format, so a plain number such as 12 succeeds and still gives -1.
		short[] format = { -1 };
		// Logical and error come first, then number, then date and time; the first that reads all
		// of the text wins. A failed read calls no setter, so the value stays as it was.
		if (text.isEmpty() || !readLogicalOrError(text) && !readNumber(info, text, format) && !readDateTime(group, info, text, format))
			return false;
		// On success the whole rest is taken, so the parser ends at its length.
		parser.m_nNext = parser.m_nLength;
		if (formatIndex != null)
			formatIndex[0] = format[0];
		return true;
	}

	private boolean readLogicalOrError(String text)
	{
		for (int i = 0; i < LOGICAL_TOKENS.length; i++)
		{
			if (text.equalsIgnoreCase(LOGICAL_TOKENS[i]))
			{
				setValue(i == 1);
				return true;
			}
		}
		for (int i = 1; i < ERROR_TOKENS.length; i++)
		{
			if (text.equalsIgnoreCase(ERROR_TOKENS[i]))
			{
				setExcelError(i);
				return true;
			}
		}
		return false;
	}

	/** Reads a number; format gets 9/10 for a percent, 5/7 for currency, 11 for an exponent, 3/4 for thousands, 12/13 for a fraction. */
	private boolean readNumber(LocaleInfo info, String text, short[] format)
	{
		int start = 0, end = text.length();
		boolean signed = false, minus = false, parens = false, closed = false, currency = false, percent = false;
		// A sign or an opening parenthesis and the currency symbol, in either order, before the digits.
		while (true)
		{
			// The text is stripped and start stays below end, so a non-space character always
			// stops this loop.
			while (Character.isWhitespace(text.charAt(start)))
				start++;
			char c = text.charAt(start);
			// A sign and a parenthesis exclude each other: -5 and (5) are read, but (-5) and -(5)
			// are not.
			if ((c == '-' || c == '+') && !signed && !parens)
			{
				signed = true;
				minus = c == '-';
				start++;
			}
			else if (c == '(' && !signed && !parens)
			{
				parens = true;
				start++;
			}
			else if (!currency && text.startsWith(info.m_sCurrency, start))
			{
				currency = true;
				start += info.m_sCurrency.length();
			}
			else
				break;
			if (start == end)
				return false;
		}
		// The closing parenthesis, the percent sign and the currency symbol after them.
		while (true)
		{
			while (Character.isWhitespace(text.charAt(end - 1)))
				end--;
			char c = text.charAt(end - 1);
			if (c == ')' && parens && !closed)
			{
				closed = true;
				end--;
			}
			else if (c == '%' && !percent)
			{
				percent = true;
				end--;
			}
			else if (!currency && end - info.m_sCurrency.length() > start && text.startsWith(info.m_sCurrency, end - info.m_sCurrency.length()))
			{
				currency = true;
				end -= info.m_sCurrency.length();
			}
			else
				break;
			if (start == end)
				return false;
		}
		// An unclosed parenthesis, or percent together with currency, is no number.
		if (parens != closed || percent && currency)
			return false;
		java.util.regex.Matcher fraction = FRACTION.matcher(text).region(start, end);
		// The whole part is required, so 1/2 alone is not read here and is left to readDateTime.
		if (fraction.matches())
		{
			double denominator = Double.parseDouble(fraction.group(3));
			if (percent || currency || denominator == 0)
				return false;
			double value = Double.parseDouble(fraction.group(1)) + Double.parseDouble(fraction.group(2)) / denominator;
			setValue(minus || parens ? 0 - value : value);
			// 1 1/2 gives 1.5 with format 12; 1 3/16 has a two-digit denominator and gives 13.
			format[0] = (short) (denominator < 10 ? 12 : 13);
			return true;
		}
		// Digits in groups of three after a thousands separator, the decimals and an exponent.
		StringBuilder number = new StringBuilder();
		int i = start, run = 0;
		boolean grouped = false, decimals = false, exponent = false;
		for (; i < end; i++)
		{
			char c = text.charAt(i);
			if (c >= '0' && c <= '9')
			{
				number.append(c);
				run++;
			}
			else if (isThousandSeparator(info, c) && run > 0 && run <= 3 && (!grouped || run == 3))
			{
				grouped = true;
				run = 0;
			}
			else
				break;
		}
		if (grouped && run != 3)
			return false;
		// A lone decimal separator has no digits. Both .5 and 5. are read, but 5. counts as having
		// no decimals for the format.
		boolean digits = number.length() > 0;
		if (i < end && text.charAt(i) == info.m_ctDecimalSeparator)
		{
			number.append('.');
			for (i++; i < end && text.charAt(i) >= '0' && text.charAt(i) <= '9'; i++)
			{
				number.append(text.charAt(i));
				digits = decimals = true;
			}
		}
		if (!digits)
			return false;
		if (i < end && (text.charAt(i) == 'E' || text.charAt(i) == 'e'))
		{
			int j = i + 1;
			if (j < end && (text.charAt(j) == '+' || text.charAt(j) == '-'))
				j++;
			int first = j;
			// At most three exponent digits: 1E1234 stops after 123 and fails below, since text is
			// left.
			while (j < end && j - first < 3 && text.charAt(j) >= '0' && text.charAt(j) <= '9')
				j++;
			if (j == first)
				return false;
			number.append('E').append(text, i + 1, j);
			i = j;
			exponent = true;
		}
		if (i != end)
			return false;
		// BigDecimal keeps the digits exact until the one rounding to double. 50% gives 0.5, and a
		// value beyond the double range becomes infinite and is refused.
		double value = new java.math.BigDecimal(number.toString()).movePointLeft(percent ? 2 : 0).doubleValue();
		if (Double.isInfinite(value))
			return false;
		// 0 - value, so that -0 is read as 0
		setValue(minus || parens ? 0 - value : value);
		// Percent wins over currency, currency over exponent, and exponent over grouping; 1,234.50
		// with the currency symbol gives 7.
		if (percent)
			format[0] = (short) (decimals ? 10 : 9);
		else if (currency)
			format[0] = (short) (decimals ? 7 : 5);
		else if (exponent)
			format[0] = 11;
		else if (grouped)
			format[0] = (short) (decimals ? 4 : 3);
		return true;
	}

	/** Whether c separates thousands; where that is a kind of space, any space does. */
	private static boolean isThousandSeparator(LocaleInfo info, char c)
	{
		// Where the separator is a no-break space, a plain space is taken as well.
		return c == info.m_ctThousandSeparator || Character.isSpaceChar(c) && Character.isSpaceChar(info.m_ctThousandSeparator);
	}

	/** Reads a date, a time or both, the time from the word with the first colon on; format gets 14-17 for a date, 18-21 or 45-47 for a time, 22 for both. */
	private boolean readDateTime(LocaleSettings group, LocaleInfo info, String text, short[] format)
	{
		int colon = text.indexOf(':');
		// The split is at the last space before the first colon, so 1/2/2020 13:45 splits into
		// 1/2/2020 and 13:45. A colon in the first word leaves no date part.
		int split = colon < 0 ? text.length() : text.lastIndexOf(' ', colon) + 1;
		short[] dateFormat = { -1 }, timeFormat = { -1 };
		double date = split == 0 ? 0 : readDate(group, info, text.substring(0, split).strip(), dateFormat);
		double time = split == text.length() ? 0 : readTime(info, text.substring(split), timeFormat);
		// A time without minutes, such as 3 PM.
		if (date < 0 && colon < 0)
		{
			date = 0;
			time = readTime(info, text, timeFormat);
		}
		if (date < 0 || time < 0)
			return false;
		setValue(date + time);
		// Only a date gives the date's format, only a time the time's format, and both give 22.
		format[0] = dateFormat[0] < 0 ? timeFormat[0] : timeFormat[0] < 0 ? dateFormat[0] : 22;
		return true;
	}

	/** The serial number of a date in the order of the locale, or with the name of a month; -1 when text is none. */
	private static double readDate(LocaleSettings group, LocaleInfo info, String text, short[] format)
	{
		RangeRef3d today = new RangeRef3d();
		today.getDateTime(group);
		double date;
		java.util.regex.Matcher numeric = NUMERIC_DATE.matcher(text);
		// readNumber runs first, so 15.3 is read as a date only where '.' is not the decimal
		// separator.
		if (numeric.matches())
		{
			char separator = numeric.group(2).charAt(0);
			if (separator != '/' && separator != '-' && separator != info.m_ctDateSeparator)
				return -1;
			String a = numeric.group(1), b = numeric.group(3), c = numeric.group(4);
			// As used below, m_eDateOrder 1 is day-month-year, 2 is year-month-day, and anything
			// else is month-day-year. A first part of three or four digits is the year in any
			// order.
			boolean yearFirst = a.length() > 2 || info.m_eDateOrder == 2;
			if (c != null)
			{
				format[0] = 14;
				if (yearFirst)
					return toDate(toYear(a), Integer.parseInt(b), Integer.parseInt(c));
				if (info.m_eDateOrder == 1)
					return toDate(toYear(c), Integer.parseInt(b), Integer.parseInt(a));
				return toDate(toYear(c), Integer.parseInt(a), Integer.parseInt(b));
			}
			// Year and month, so 2020-3 gives 1 March 2020.
			if (a.length() > 2)
			{
				format[0] = 17;
				return toDate(toYear(a), Integer.parseInt(b), 1);
			}
			// Day and month of this year, else month and year.
			format[0] = 16;
			if (info.m_eDateOrder == 1)
				date = toDate(today.m_nYear, Integer.parseInt(b), Integer.parseInt(a));
			else
				date = toDate(today.m_nYear, Integer.parseInt(a), Integer.parseInt(b));
			// When the parts are no day of this year, they are month then year in every order:
			// 2/30 becomes 1 February 1930.
			if (date < 0)
			{
				format[0] = 17;
				date = toDate(toYear(b), Integer.parseInt(a), 1);
			}
			return date;
		}
		// 5 Jan, Jan 5, 5-Jan-2020, Jan 5, 2020 or Jan 2020.
		String[] words = text.split("[\\s,./-]+");
		if (words.length < 2 || words.length > 3)
			return -1;
		int monthAt = -1, month = 0;
		for (int i = 0; i < words.length; i++)
		{
			int m = readMonth(info, words[i]);
			// Only the first month name counts; a second name fails the digit test and the text is
			// no date.
			if (m > 0 && monthAt < 0)
			{
				monthAt = i;
				month = m;
			}
			else if (!words[i].matches("\\d{1,4}"))
				return -1;
		}
		// The month name must be the first or the second word.
		if (monthAt < 0 || monthAt > 1)
			return -1;
		int day = Integer.parseInt(words[1 - monthAt]);
		if (words.length == 3)
		{
			format[0] = 15;
			return toDate(toYear(words[2]), month, day);
		}
		format[0] = 16;
		date = toDate(today.m_nYear, month, day);
		// Jan 2020 has no day 2020, so it is read as 1 January 2020 with format 17. 2020 Jan is no
		// date.
		if (date < 0 && monthAt == 0)
		{
			format[0] = 17;
			date = toDate(toYear(words[1]), month, 1);
		}
		return date;
	}

	/** The month 1 to 12 whose full or short name, without a closing dot, word is; 0 for none. */
	private static int readMonth(LocaleInfo info, String word)
	{
		for (int i = 0; i < 12; i++)
		{
			String shortName = info.m_asShortMonths[i];
			// Dots are split off the words above, so a short name such as Jan. must match without
			// its dot.
			if (shortName.endsWith("."))
				shortName = shortName.substring(0, shortName.length() - 1);
			if (word.equalsIgnoreCase(info.m_asMonths[i]) || word.equalsIgnoreCase(shortName))
				return i + 1;
		}
		return 0;
	}

	/** The year of digits: two digits are 2000 to 2029 or 1930 to 1999; other than four digits is -1. */
	private static int toYear(String digits)
	{
		int year = Integer.parseInt(digits);
		// 29 gives 2029, 30 gives 1930 and 5 gives 2005. Three digits give -1, which toDate
		// refuses.
		if (digits.length() <= 2)
			return year < 30 ? 2000 + year : 1900 + year;
		return digits.length() == 4 ? year : -1;
	}

	/** The serial number of the date, or -1 when it is no date from 1900 to 9999. */
	private static double toDate(int year, int month, int day)
	{
		// The range checks come first, since YearMonth.of throws for a month outside 1 to 12. 29
		// February 1900 cannot be entered, as YearMonth gives that February 28 days.
		if (year < 1900 || year > 9999 || month < 1 || month > 12 || day < 1 || day > java.time.YearMonth.of(year, month).lengthOfMonth())
			return -1;
		RangeRef3d date = new RangeRef3d();
		date.m_nYear = year;
		date.m_nMonth = month;
		date.m_nDay = day;
		date.dateToNumber();
		return date.m_nNumber;
	}

	/** The time of text as a fraction of a day, or -1 when text is no time. */
	private static double readTime(LocaleInfo info, String text, short[] format)
	{
		// AM or PM as the locale writes them, or as AM, PM, A or P.
		String[] markers = { info.m_asAmPm[0], info.m_asAmPm[1], "AM", "PM", "A", "P" };
		int half = -1;
		for (int i = 0; i < markers.length && half < 0; i++)
		{
			String marker = markers[i];
			if (text.length() > marker.length() && text.regionMatches(true, text.length() - marker.length(), marker, 0, marker.length()))
			{
				half = i % 2;
				text = text.substring(0, text.length() - marker.length()).strip();
			}
		}
		java.util.regex.Matcher time = TIME.matcher(text);
		if (!time.matches() || time.group(4) != null && time.group(4).charAt(0) != info.m_ctDecimalSeparator)
			return -1;
		boolean minutes = time.group(2) != null, seconds = time.group(3) != null, tenths = time.group(5) != null;
		// An hour alone needs AM or PM, as in 3 PM, and a decimal part needs minutes.
		if (!minutes && half < 0 || tenths && !minutes)
			return -1;
		double h = Integer.parseInt(time.group(1));
		double m = minutes ? Integer.parseInt(time.group(2)) : 0;
		double s = seconds ? Integer.parseInt(time.group(3)) : 0;
		// With a decimal part but no seconds, the parts are minutes, seconds and tenths. 1:30.5 is
		// 1 minute 30.5 seconds with format 47, and it takes no AM or PM.
		if (tenths && !seconds)
		{
			// minutes, seconds and tenths
			if (half >= 0)
				return -1;
			s = m;
			m = h;
			h = 0;
			format[0] = 47;
		}
		else if (half >= 0)
		{
			if (h > 12)
				return -1;
			// 12 AM gives 0, 12 PM gives 12 and 1 PM gives 13. An hour above 12 with AM or PM is
			// no time.
			h = h % 12 + 12 * half;
			format[0] = (short) (seconds ? 19 : 18);
		}
		else
			format[0] = (short) (h >= 24 ? 46 : seconds ? 21 : 20);
		// Hours may reach 99999, but minutes and seconds only 59.
		if (m >= 60 || s >= 60)
			return -1;
		if (tenths)
			s += Double.parseDouble("0." + time.group(5));
		// 13:45 gives 49500 / 86400, about 0.5729.
		return (h * 3600 + m * 60 + s) / 86400;
	}

	/** Makes this a text value of the characters that parser has not read yet; with none left the value is empty. */
	public void setValue(ReferenceBuffer parser)
	{
		setEmpty();
		// Unlike stringToNumber, this leaves the parser where it is.
		if (parser.getNrCharsLeft() == 0)
			return;
		m_eType = 2;
		m_text = new TextRun(new String(parser.m_chars, parser.m_nNext, parser.getNrCharsLeft()));
	}

	/** Puts the value into dest as it is entered, without its number format. */
	public void getText(TextRun dest, LocaleSettings group)
	{
		dest.clear();
		appendValue(dest, group, group.getBasicLocaleInfo());
	}

	/** The number format the value is shown with: General, where a cell does not give its own. */
	public ValueFormat getValueFormat()
	{
		return new ValueFormat(0, false);
	}

	/** Puts the value into dest as its number format shows it. */
	public void getFormattedText(TextRun dest, LocaleSettings group)
	{
		// A JustifiedRun dest is formatted in place; any other dest gets the result copied in
		// through init.
		JustifiedRun run = dest instanceof JustifiedRun ? (JustifiedRun) dest : new JustifiedRun();
		getValueFormat().format(group, this, run);
		if (run != dest)
			dest.init(run);
	}

	/** Orders two values for sorting and matching: below 0, 0 or above 0. */
	public int compare(NumericValue other, CompareContext context)
	{
		return compareValue(other, context == null ? null : context.getGroup(), java.text.Collator.TERTIARY, true);
	}

	/**
	 * Orders this value and other (null is empty): numbers, then texts, then logicals (FALSE
	 * before TRUE), then errors, which are all equal; empty values come last with emptyLast and
	 * first without. Texts go by the collation of the group's locale at strength, a Collator
	 * strength.
	 */
	public int compareValue(NumericValue other, LocaleSettings group, int strength, boolean emptyLast)
	{
		int type = other == null ? 0 : other.m_eType;
		if (m_eType != type)
		{
			if (m_eType == 0 || type == 0)
				return (m_eType == 0) == emptyLast ? 1 : -1;
			// The kinds 1 number, 2 text, 3 logical and 4 error are in that order already.
			return m_eType < type ? -1 : 1;
		}
		switch (m_eType)
		{
		case 1:
		case 3:
			// Logicals go by their numbers, so FALSE (0) comes before TRUE (1).
			return m_nNumber < other.m_nNumber ? -1 : m_nNumber > other.m_nNumber ? 1 : 0;
		case 2:
			return engine.WeightTable.getWeightTable(group).compare(m_text.toString(), other.m_text.toString(), strength);
		default:
			// Errors all compare equal whatever their codes, and so do two empty values.
			return 0;
		}
	}

	/** Appends the value to text as the locale of info writes it. */
	public void appendValue(TextRun text, LocaleSettings group, LocaleInfo info)
	{
		switch (m_eType)
		{
		case 1:
			group.append(m_nNumber, text, info.m_ctDecimalSeparator);
			break;
		case 2:
			text.append(m_text);
			break;
		case 3:
			text.append(LOGICAL_TOKENS[getLogical() ? 1 : 0]);
			break;
		case 4:
			text.append(getValueErrorToken(getError(), group, info.m_lcidUI));
			break;
		}
	}

	/** The text of the error value error, such as #N/A, in the language lcid. */
	public static TextRun getValueErrorToken(short error, LocaleSettings group, int lcid)
	{
		// The texts are those of every language, as the resource of the messages has one language.
		return new TextRun(ERROR_TOKENS[error > 0 && error < ERROR_TOKENS.length ? error : 7]);
	}
}
