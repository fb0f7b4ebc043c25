package host;

import app.gfx.Palette;

/** The application that shows the drawings of a book. */
public interface HostClient
{
	/** The colours that the colour indexes of the drawings are looked up in. */
	Palette getPalette();

	/** Keeps what a reader records about the faults of the file it reads. */
	void setFileRecoveryCookie(Object cookie);
}
