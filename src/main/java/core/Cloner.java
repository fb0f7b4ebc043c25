package core;

public class Cloner
{
	/** A new copy of src in the context, or null for null. */
	public static Object newInstance(Object src, CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}
}
