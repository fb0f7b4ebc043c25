package drawing.escher;

import R.CopyUtil;
import app.gfx.Palette;
import com.mirafen.CellException;
import core.CloneContext;

/** Helpers of the shapes: copies of their parts, colours and the enumerations of the shape API. */
public class ShapeUtil
{
	/** The copy of src in the context (null for null), made now if there is none yet. */
	public static Object getDstCopy(Object src, CloneContext context)
	{
		return CopyUtil.getDstCopy(src, context);
	}

	/** A new, empty object of the class of src (null for null). */
	public static Object newInstance(Object src, CloneContext context)
	{
		// Unlike makeClone, this neither registers nor fills the new object.
		return src == null ? null : ((core.CellCopyable) src).newInstance(context);
	}

	/** The copy of src made for the context, filled from src (null for null). */
	public static Object makeClone(Object src, CloneContext context)
	{
		if (src == null)
			return null;
		// An existing copy is reused and filled again, so one source maps to one copy.
		core.CellCopyable copy = (core.CellCopyable) context.findDstCopy(src);
		if (copy == null)
		{
			copy = ((core.CellCopyable) src).newInstance(context);
			// Registered before filling, so references back to src found while copying reach this
			// copy.
			context.setDstCopy(src, copy);
		}
		copy.copy((core.CellState) src, context);
		return copy;
	}

	/** A copy of src made in the context (null for null). */
	public static Object clone(Object src, CloneContext context)
	{
		return CopyUtil.clone(src, context);
	}

	/** The RGB value of an OfficeArt colour, resolved through palette; dflt stands for the automatic colour. */
	public static int getRGB(Palette palette, int msoColor, int dflt)
	{
		// An OfficeArt colour is 0x00BBGGRR, or a palette index with bit 0x08000000 set; other flags
		// (system and scheme colours) are not resolved here and give dflt.
		if ((msoColor & 0x08000000) != 0)
			return palette.getRGB(msoColor & 0xFFFF);
		if ((msoColor & 0xF7000000) != 0)
			return dflt;
		// Example: 0x000000FF gives red 0xFF, green 0 and blue 0.
		return Palette.RGB(msoColor & 0xFF, (msoColor >> 8) & 0xFF, (msoColor >> 16) & 0xFF);
	}

	/** The OfficeArt colour of an RGB value, through palette. */
	public static int getMsoColor(Palette palette, int rgb)
	{
		// palette is not used, so the result is always a plain colour, never a palette index.
		return Palette.getBValue(rgb) << 16 | Palette.getGValue(rgb) << 8 | Palette.getRValue(rgb);
	}

	public static EShape getEShape(short type) throws CellException
	{
		// Type 4 gives the shared eGroup instance; every other type gives a new one.
		return type == 4 ? ShapeConstants.eGroup : new EShape(type);
	}

	public static EAutoShape getEAutoShape(short autoShapeType) throws CellException
	{
		return new EAutoShape(autoShapeType);
	}
}
