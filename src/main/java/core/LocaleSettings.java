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

	/** Takes back a parser that getStringParser gave out. */
	public void release(ReferenceBuffer parser)
	{
		parser.clear();
	}
}
