package drawing.escher;

/** A reader that can recover from known faults of the file it reads. */
public interface RecoveryContext
{
	/** What the file reader records about the faults it recovers from, or null. */
	Object getFileRecoveryCookie();
}
