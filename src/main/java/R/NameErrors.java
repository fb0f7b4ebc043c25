package R;

/** Owner of the duplicate-name messages in the messages resource. */
public class NameErrors
{
	/**
	 * Private, so the class is never instantiated from outside.
	 */
	private NameErrors() { }
}
