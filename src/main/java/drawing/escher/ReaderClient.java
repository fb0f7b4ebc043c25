package drawing.escher;

/**
 * What an OfficeArt record reader asks of the file reader that drives it: more bytes, and the parts
 * of a shape that the host file format stores (client anchor, data and text box).
 */
public interface ReaderClient
{
	/** Reads the next chunk into the reader's buffer and returns the offset where it ends. */
	int getMoreBytes(Object context) throws Exception;

	void initDrawingClient(DrawingFactory factory, ShapeContainer drawing) throws Exception;

	void readClientTextbox(Object context, ShapeImpl shape, byte[] a, int ofs, int len) throws Exception;

	/**
	 * Reads the anchor from the record bytes a[ofs] up to a[ofs + len - 1].
	 */
	ClientAnchor readClientAnchor(Object context, byte[] a, int ofs, int len) throws Exception;

	/** Returns the shape to keep: shape itself, a replacement for it, or null to drop it. */
	ShapeImpl readClientData(Object context, ShapeImpl shape, byte[] a, int ofs, int len) throws Exception;

	/**
	 * Recovery.RunawaySpids.isActive tests such a cookie by its type. Null means no fault is
	 * recovered from.
	 */
	Object getFileRecoveryCookie();
}
