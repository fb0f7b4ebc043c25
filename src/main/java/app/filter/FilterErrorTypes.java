package app.filter;

/** Owner of the filter error messages in the messages resource. */
public class FilterErrorTypes
{
	/**
	 * Private, so the class is never instantiated.
	 */
	private FilterErrorTypes() { }
}
