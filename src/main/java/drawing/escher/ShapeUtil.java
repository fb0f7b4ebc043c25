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
		throw new UnsupportedOperationException("#18");
	}

	/** The copy of src made for the context, filled from src (null for null). */
	public static Object makeClone(Object src, CloneContext context)
	{
		throw new UnsupportedOperationException("#18");
	}

	/** A copy of src made in the context (null for null). */
	public static Object clone(Object src, CloneContext context)
	{
		return CopyUtil.clone(src, context);
	}

	/** The RGB value of an OfficeArt colour, resolved through palette; dflt stands for the automatic colour. */
	public static int getRGB(Palette palette, int msoColor, int dflt)
	{
		throw new UnsupportedOperationException("#18");
	}

	/** The OfficeArt colour of an RGB value, through palette. */
	public static int getMsoColor(Palette palette, int rgb)
	{
		throw new UnsupportedOperationException("#18");
	}

	public static EShape getEShape(short type) throws CellException
	{
		throw new UnsupportedOperationException("#18");
	}

	public static EAutoShape getEAutoShape(short autoShapeType) throws CellException
	{
		throw new UnsupportedOperationException("#18");
	}
}
