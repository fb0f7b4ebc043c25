package drawing.escher;

import base.Guid;
import core.LocaleSettings;
import image.ImageFormat;

/** An image stored once in a drawing group and shown by its pictures. */
public class Blip
{
	/** The format of a blip whose data is missing. */
	public static final ImageFormat eFormatError = ImageFormat.eError;

	private final byte[] data;
	private final ImageFormat format;
	private final String path;
	private final short resourceType;
	private final int biasOffset;
	private final Guid md5;
	private final Guid uid;
	private final boolean compressed;
	private final LocaleSettings group;
	private final char tag;

	/** The number of pictures that show the image, as the last count of the drawing group found. */
	public int m_cRef;

	/**
	 * The data array is kept, not copied, so changing it later changes the blip and what
	 * DrawingGroup.addImage compares against.
	 */
	public Blip(byte[] data, ImageFormat format, String path, short resourceType, int biasOffset, Guid md5, Guid uid, boolean compressed, LocaleSettings group, char tag)
	{
		this.data = data;
		this.format = format;
		this.path = path;
		this.resourceType = resourceType;
		this.biasOffset = biasOffset;
		this.md5 = md5;
		this.uid = uid;
		this.compressed = compressed;
		this.group = group;
		this.tag = tag;
	}

	/** Whether images of this format are metafiles (EMF, WMF, PICT) rather than bitmaps. */
	public static boolean isFormatMetafile(ImageFormat format)
	{
		// Every other format, eUnknown and eError included, gives false.
		return format == ImageFormat.eEMF || format == ImageFormat.eWMF || format == ImageFormat.ePICT;
	}

	/** The bytes of the image file, or null when the data is missing. */
	public byte[] getData()
	{
		return data;
	}

	public ImageFormat getFormat()
	{
		return format;
	}
}
