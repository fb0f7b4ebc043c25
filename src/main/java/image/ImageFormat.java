/*
 * Eight constant instances of a final EnumType subclass, one for each kind of image data.
 */
package image;

import base.EnumType;

/** The format of the data of an image. */
public final class ImageFormat extends EnumType
{
	/**
	 * eError and eUnknown name no format of data; the six constants after them do.
	 */
	public static final ImageFormat eError = new ImageFormat();
	public static final ImageFormat eUnknown = new ImageFormat();
	public static final ImageFormat eEMF = new ImageFormat();
	public static final ImageFormat eWMF = new ImageFormat();
	public static final ImageFormat ePICT = new ImageFormat();
	public static final ImageFormat eJPEG = new ImageFormat();
	public static final ImageFormat ePNG = new ImageFormat();
	public static final ImageFormat eDIB = new ImageFormat();
}
