package drawing.escher;

/** The faults of files that readers recover from. */
public class Recovery
{
	/** Shape ids in a file that run past the ids its drawing group hands out. */
	public static class RunawaySpids
	{
		/** Whether the reader recovers from runaway shape ids. */
		public static boolean isActive(RecoveryContext context)
		{
			// instanceof is false for null, so a reader without a cookie never recovers.
			return context.getFileRecoveryCookie() instanceof RunawaySpids;
		}
	}
}
