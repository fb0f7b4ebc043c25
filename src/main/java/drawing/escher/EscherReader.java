package drawing.escher;

import core.LoadContext;
import image.ImageFormat;

/** A reader of OfficeArt records. */
public interface EscherReader extends LoadContext
{
	/** The image format of each blip type of a BSE record. */
	ImageFormat[] s_imageFormats = {
		ImageFormat.eError, ImageFormat.eUnknown, ImageFormat.eEMF, ImageFormat.eWMF,
		ImageFormat.ePICT, ImageFormat.eJPEG, ImageFormat.ePNG, ImageFormat.eDIB
	};
}
