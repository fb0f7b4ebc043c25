package BI;

/** Carries a checked exception through code that may not throw it. */
public class WrappedException extends RuntimeException
{
	/**
	 * The cause is kept as given, so getCause() returns the wrapped exception.
	 */
	public WrappedException(Throwable cause)
	{
		super(cause);
	}
}
