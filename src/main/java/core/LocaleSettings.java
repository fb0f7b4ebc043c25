package core;

public class LocaleSettings implements common.FontOwner
{
	public LocaleSettings()
	{
	}

	/** The settings of the locale for number formats and of the locale for the user interface. */
	public LocaleSettings(java.util.Locale formatLocale, java.util.Locale uiLocale)
	{
		throw new UnsupportedOperationException("#8");
	}

	/** The locale id for number formats. */
	public int getFormatLocale()
	{
		throw new UnsupportedOperationException("#8");
	}

	/** The locale id of the user interface. */
	public int getUILocale()
	{
		throw new UnsupportedOperationException("#8");
	}

	/** Ends a long calculation when its thread has been interrupted. */
	public void checkForInterrupt() throws InterruptedException
	{
		if (Thread.interrupted())
			throw new InterruptedException();
	}

	/** The locale info of the group for number and formula text. */
	public LocaleInfo getBasicLocaleInfo()
	{
		throw new UnsupportedOperationException("#8");
	}

	/** The locale info of the group with the given option bits. */
	public LocaleInfo getBasicLocaleInfo(int flags)
	{
		throw new UnsupportedOperationException("#8");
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
		throw new UnsupportedOperationException("#14");
	}

	/** The locale settings beyond the basic ones, such as the preferred date and time formats. */
	public LocaleInfo getExtendedLocaleInfo()
	{
		throw new UnsupportedOperationException("#8");
	}

	/** Appends number to text as the locale writes it, with decimalSeparator. */
	public void append(double number, TextRun text, char decimalSeparator)
	{
		throw new UnsupportedOperationException("#8");
	}

	/** Takes back a parser that getStringParser gave out. */
	public void release(ReferenceBuffer parser)
	{
		parser.clear();
	}

	/** Whether and how digits are shown in the national shapes of the locale: 0 never. */
	public int getDigitSubstitution()
	{
		throw new UnsupportedOperationException("#8");
	}

	/** The lock that the books of the group share against other threads; releaseLock gives it back. */
	private final java.util.concurrent.locks.ReentrantLock lock = new java.util.concurrent.locks.ReentrantLock();

	public void getLock()
	{
		lock.lock();
	}

	public void releaseLock()
	{
		lock.unlock();
	}

	/** The weight table of the locale of the group. */
	public engine.WeightTable getWeightTable()
	{
		return engine.WeightTable.getWeightTable(this);
	}
}
