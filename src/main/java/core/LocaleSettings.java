package core;

public class LocaleSettings implements common.FontOwner
{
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
}
