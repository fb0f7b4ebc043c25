package copy;

/** A part of a sheet that a copy takes alone, instead of the whole sheet. */
public class Subset
{
	/** The drawing, the objects, the shapes and the anchors of the sheet. */
	public static final Subset COPY_SUBSET = new Subset();
}
