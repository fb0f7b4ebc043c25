package core;

/**
 * The locales of a group of books and what follows from them: the Windows locale ids, the locale
 * info for local text and for file text, and the group's name, books and lock.
 */
public class LocaleSettings implements common.FontOwner
{
	/** The Windows locale ids (language in the low 10 bits, country above) of the locales that have one. */
	private static final java.util.Map<String, Integer> LCIDS = java.util.Map.ofEntries(
			java.util.Map.entry("ar", 0x0401), java.util.Map.entry("cs", 0x0405), java.util.Map.entry("da", 0x0406),
			java.util.Map.entry("de", 0x0407), java.util.Map.entry("de-AT", 0x0c07), java.util.Map.entry("de-CH", 0x0807),
			java.util.Map.entry("el", 0x0408), java.util.Map.entry("en", 0x0409), java.util.Map.entry("en-AU", 0x0c09),
			java.util.Map.entry("en-CA", 0x1009), java.util.Map.entry("en-GB", 0x0809), java.util.Map.entry("en-IE", 0x1809),
			java.util.Map.entry("en-NZ", 0x1409), java.util.Map.entry("es", 0x0c0a), java.util.Map.entry("es-MX", 0x080a),
			java.util.Map.entry("fi", 0x040b), java.util.Map.entry("fr", 0x040c), java.util.Map.entry("fr-BE", 0x080c),
			java.util.Map.entry("fr-CA", 0x0c0c), java.util.Map.entry("fr-CH", 0x100c), java.util.Map.entry("he", 0x040d),
			java.util.Map.entry("hu", 0x040e), java.util.Map.entry("it", 0x0410), java.util.Map.entry("it-CH", 0x0810),
			java.util.Map.entry("ja", 0x0411), java.util.Map.entry("ko", 0x0412), java.util.Map.entry("nl", 0x0413),
			java.util.Map.entry("nl-BE", 0x0813), java.util.Map.entry("nb", 0x0414), java.util.Map.entry("no", 0x0414),
			java.util.Map.entry("pl", 0x0415), java.util.Map.entry("pt", 0x0416), java.util.Map.entry("pt-PT", 0x0816),
			java.util.Map.entry("ru", 0x0419), java.util.Map.entry("sv", 0x041d), java.util.Map.entry("th", 0x041e),
			java.util.Map.entry("tr", 0x041f), java.util.Map.entry("uk", 0x0422), java.util.Map.entry("zh", 0x0804),
			java.util.Map.entry("zh-HK", 0x0c04), java.util.Map.entry("zh-TW", 0x0404));

	private final java.util.Locale m_formatLocale;
	private final java.util.Locale m_uiLocale;
	private final int m_lcidFormat;
	private final int m_lcidUI;
	/** The locale info for number and formula text, and the one for text in files and the API, which is that of en-US. */
	private final LocaleInfo m_localeInfo;
	private final LocaleInfo m_fileLocaleInfo;

	/** The settings of the default locales of the machine. */
	public LocaleSettings()
	{
		this(java.util.Locale.getDefault(java.util.Locale.Category.FORMAT), java.util.Locale.getDefault(java.util.Locale.Category.DISPLAY));
	}

	/** The settings of the locale for number formats and of the locale for the user interface. */
	public LocaleSettings(java.util.Locale formatLocale, java.util.Locale uiLocale)
	{
		m_formatLocale = formatLocale;
		m_uiLocale = uiLocale;
		m_lcidFormat = getLcid(formatLocale);
		m_lcidUI = getLcid(uiLocale);
		// The info takes the format locale for numbers and dates but the UI id, which appendValue
		// reads to pick the language of error texts.
		m_localeInfo = new LocaleInfo(formatLocale, m_lcidUI);
		// Always en-US, so text read from files and the API does not depend on the machine.
		m_fileLocaleInfo = new LocaleInfo(java.util.Locale.US, 0x0409);
	}

	/** The Windows locale id of locale; 0x1000, the id of a locale without one, when the table has none. */
	private static int getLcid(java.util.Locale locale)
	{
		// The language with its country comes first, then the language alone. de-AT gives 0x0c07,
		// and de-LU falls back to de for 0x0407. A locale with no country looks up "de-", which no
		// key matches.
		Integer lcid = LCIDS.get(locale.getLanguage() + "-" + locale.getCountry());
		if (lcid == null)
			lcid = LCIDS.getOrDefault(locale.getLanguage(), 0x1000);
		return lcid;
	}

	/** The locale of the Windows locale id lcid, as the table has it; the default locale for formats when it has none. */
	public static java.util.Locale getLocale(int lcid)
	{
		// A linear search. nb and no share 0x0414, and Map.ofEntries has no fixed iteration order,
		// so either may come back for that id.
		for (java.util.Map.Entry<String, Integer> entry : LCIDS.entrySet())
		{
			// One side is an int, so the Integer is unboxed and compared by value.
			if (entry.getValue() == lcid)
				return java.util.Locale.forLanguageTag(entry.getKey());
		}
		return java.util.Locale.getDefault(java.util.Locale.Category.FORMAT);
	}

	/** The locale for number formats, whose rules also order and match text. */
	public java.util.Locale getLocale()
	{
		return m_formatLocale;
	}

	/** The locale id for number formats. */
	public int getFormatLocale()
	{
		return m_lcidFormat;
	}

	/** The locale id of the user interface. */
	public int getUILocale()
	{
		return m_lcidUI;
	}

	/** Ends a long calculation when its thread has been interrupted. */
	public void checkForInterrupt() throws InterruptedException
	{
		// Thread.interrupted clears the flag, so one interrupt ends the calculation once and later
		// checks pass.
		if (Thread.interrupted())
			throw new InterruptedException();
	}

	/** The locale info of the group for number and formula text. */
	public LocaleInfo getBasicLocaleInfo()
	{
		return m_localeInfo;
	}

	/** The locale info of the group with the given option bits. */
	public LocaleInfo getBasicLocaleInfo(int flags)
	{
		// 0x20000000 (the API's formulas and ranges) and 0x40000000 (format codes and formulas of
		// files) ask for text that reads the same in every locale.
		return (flags & 0x60000000) != 0 ? m_fileLocaleInfo : m_localeInfo;
	}

	/** The pool for background work of the group's books; null when there is none. */
	private ThreadPool threadPool;

	public ThreadPool getThreadPool()
	{
		return threadPool;
	}

	/** A parser that reads text; give it back through release when done. */
	public ReferenceBuffer getStringParser(String text)
	{
		ReferenceBuffer parser = new ReferenceBuffer(this);
		parser.init(text);
		return parser;
	}

	/** A parser that reads the text of text. */
	public ReferenceBuffer getStringParser(TextRun text)
	{
		return new ReferenceBuffer(this, text);
	}

	/** A parser with no text yet. */
	public ReferenceBuffer getStringParser()
	{
		return new ReferenceBuffer(this);
	}

	/** Whether a and b are equal when case is ignored by the rules of the locale. */
	public boolean equalsIgnoreCase(String a, String b)
	{
		return a.toUpperCase(m_formatLocale).equals(b.toUpperCase(m_formatLocale));
	}

	/** The locale settings beyond the basic ones, such as the preferred date and time formats. */
	public LocaleInfo getExtendedLocaleInfo()
	{
		// The same object getBasicLocaleInfo() returns; the group keeps no separate extended info.
		return m_localeInfo;
	}

	/** Appends number to text as the locale writes it, with decimalSeparator. */
	public void append(double number, TextRun text, char decimalSeparator)
	{
		// 15 significant digits, as a number is kept; beyond 1E+15 and below 1E-9 in the form 1.5E+20.
		java.math.BigDecimal value = new java.math.BigDecimal(number).round(new java.math.MathContext(15)).stripTrailingZeros();
		// The BigDecimal constructor throws for NaN and infinities, so number must be finite. -0.0
		// becomes zero and is written as 0.
		if (value.signum() == 0)
		{
			text.append('0');
			return;
		}
		// The power of ten of the first digit. 1234.5 has unscaled 12345, scale 1 and precision 5,
		// so 5 - 1 - 1 = 3; 0.00012 gives 2 - 5 - 1 = -4.
		int exponent = value.precision() - value.scale() - 1;
		// From 1E-9 up to, but not including, 1E+15 the number is written out in full, without
		// thousands separators.
		if (exponent < 15 && exponent >= -9)
		{
			text.append(value.toPlainString().replace('.', decimalSeparator));
			return;
		}
		// After stripping, the unscaled digits are the mantissa. 1.5E+20 has unscaled 15 and is
		// written as 1, the separator, 5, then E+20.
		String digits = value.unscaledValue().abs().toString();
		if (value.signum() < 0)
			text.append('-');
		text.append(digits.charAt(0));
		if (digits.length() > 1)
		{
			text.append(decimalSeparator);
			text.append(digits.substring(1));
		}
		text.append(exponent < 0 ? "E-" : "E+");
		if (Math.abs(exponent) < 10)
			text.append('0');
		text.append(Math.abs(exponent));
	}

	/** Takes back a parser that getStringParser gave out. */
	public void release(ReferenceBuffer parser)
	{
		// getStringParser always makes a new parser; here it is only cleared.
		parser.clear();
	}

	/** Whether and how digits are shown in the national shapes of the locale: 0 never. */
	public int getDigitSubstitution()
	{
		// 2, the national shapes, where the locale writes its digits other than 0 to 9.
		return java.text.DecimalFormatSymbols.getInstance(m_formatLocale).getZeroDigit() != '0' ? 2 : 0;
	}

	/** The name of the group of books that share these settings, or null for a group without a name. */
	private String m_groupName;

	// The groups that have a name, by name.
	private static final java.util.Map<String, LocaleSettings> NAMED_GROUPS = new java.util.HashMap<>();

	public String getGroupName()
	{
		return m_groupName;
	}

	/** The books of the group, which find one another by name; a book that is no longer used leaves it. */
	public final java.util.Set<R.Workbook> m_books = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

	/**
	 * The settings of the group named name, made with the locales of these settings when no group
	 * has that name yet; for null, new settings of a group of their own.
	 */
	public LocaleSettings getNamedGroup(String name)
	{
		// NAMED_GROUPS is a plain HashMap, so every use of it stays inside this lock. Nothing in
		// this class removes a group.
		synchronized (NAMED_GROUPS)
		{
			// A null name always makes a new group that is not stored, so two calls with null give
			// two groups.
			LocaleSettings group = name != null ? NAMED_GROUPS.get(name) : null;
			if (group == null)
			{
				// A new group copies this group's locales. Later calls with the same name get this
				// first group, whatever locales the caller has.
				group = new LocaleSettings(m_formatLocale, m_uiLocale);
				group.m_groupName = name;
				if (name != null)
					NAMED_GROUPS.put(name, group);
			}
			return group;
		}
	}

	/** The lock that the books of the group share against other threads; releaseLock gives it back. */
	private final java.util.concurrent.locks.ReentrantLock lock = new java.util.concurrent.locks.ReentrantLock();

	public void getLock()
	{
		// The lock is reentrant, so each getLock needs its own releaseLock. A releaseLock from a
		// thread that does not hold the lock throws IllegalMonitorStateException.
		lock.lock();
	}

	public void releaseLock()
	{
		lock.unlock();
	}

	/** How many times the calling thread holds the lock. */
	public int getLockCount()
	{
		// 0 when the calling thread does not hold it, even if another thread does.
		return lock.getHoldCount();
	}

	/** The weight table of the locale of the group. */
	public engine.WeightTable getWeightTable()
	{
		return engine.WeightTable.getWeightTable(this);
	}
}
