package R;

import packaging.ReaderContext;

/**
 * Reads the drawing parts a sheet refers to: VML shapes and notes, the comments part, and
 * DrawingML drawings.
 */
public class VmlParser
{
	public static void ParseVmlShapes(ReaderContext packageParts, BookContext book, String path)
	{
		throw new UnsupportedOperationException("#15");
	}

	public static void ParseComments(ReaderContext packageParts, BookContext book, String path, XlsxNames reader)
	{
		throw new UnsupportedOperationException("#15");
	}

	public static void ParseDrawings(ReaderContext packageParts, BookContext book, String path)
	{
		throw new UnsupportedOperationException("#15");
	}
}
