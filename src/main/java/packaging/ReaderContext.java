package packaging;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The parts of an OpenXML package, read from its ZIP file by absolute part name such as
 * /xl/workbook.xml.
 */
public class ReaderContext
{
	private final ZipFile zipFile;

	public ReaderContext(ZipFile zipFile)
	{
		this.zipFile = zipFile;
	}

	/**
	 * Null when the package has no such part.
	 */
	public InputStream GetPart(String partName) throws IOException
	{
		ZipEntry entry = GetZipEntry(partName);
		// ZipFile gives a new stream on each call; the caller must close it.
		return entry == null ? null : zipFile.getInputStream(entry);
	}

	public ZipEntry GetZipEntry(String partName)
	{
		// Part names are absolute; ZIP entry names carry no leading slash.
		return zipFile.getEntry(partName.startsWith("/") ? partName.substring(1) : partName);
	}

	public String getZipFilePath()
	{
		// The path the ZipFile was opened with.
		return zipFile.getName();
	}
}
