package core;

/** A flag that nested begin and end calls hold set. */
public class LockFlag
{
	/**
	 * Nesting depth; an end without its begin drops it below 0.
	 */
	private int count;

	public void begin()
	{
		count++;
	}

	public void end()
	{
		count--;
	}

	public boolean isSet()
	{
		return count > 0;
	}
}
