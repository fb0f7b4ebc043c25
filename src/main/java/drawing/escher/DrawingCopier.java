package drawing.escher;

/** Copies the shapes of one drawing into another. */
public class DrawingCopier
{
	/** Tells the context that the shapes of drawing src are copied into drawing dst. */
	public static void initCopyInfo(core.CloneContext context, ShapeContainer src, ShapeContainer dst)
	{
		// The drawing pair is recorded in context, so shapes copied later find dst as their
		// drawing.
		context.setDstCopy(src, dst);
		// The handle factory of dst is tied to that of src under the same context.
		dst.getHandleFactory().setDstCopy(src.getHandleFactory(), context);
	}
}
