package core;

/** How the items of an array are carried into the copy of the array. */
public class CopyStrategies
{
	public static abstract class ArrayStrategy
	{
		/** Fills dst with new copies of the first size items of src. */
		public void deepNewInstance(Object[] src, Object[] dst, int size, ItemInfo itemInfo, int ndim, CloneContext context)
		{
			// Each item gets its own copy; itemInfo and ndim are not read here.
			for (int i = 0; i < size; i++)
				dst[i] = Cloner.newInstance(src[i], context);
		}
	}
}
