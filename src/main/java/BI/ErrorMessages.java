package BI;

/** Owner of the sheet error messages in the messages resource. */
public class ErrorMessages
{
	/**
	 * The private constructor stops other classes from creating or extending this one.
	 */
	private ErrorMessages() { }
}
