package base;

import core.CloneContext;

/**
 * Says how a sheet copy treats each group of its fields: every group asks the policy for its
 * CopyMethod, which then copies, assigns or clones the fields of that group.
 */
public class CopyPolicy
{
	/** How the fields of one group are carried from the source to the copy. */
	public static class CopyMethod
	{
		/** Copies the part src into the part dst. */
		public void copy(Object src, Object dst, CloneContext context)
		{
			throw new UnsupportedOperationException("#12");
		}

		/** The value the copy keeps: src or dst. */
		public int assign(int src, int dst, CloneContext context)
		{
			throw new UnsupportedOperationException("#12");
		}

		public short assign(short src, short dst, CloneContext context)
		{
			throw new UnsupportedOperationException("#12");
		}

		public boolean assign(boolean src, boolean dst, CloneContext context)
		{
			throw new UnsupportedOperationException("#12");
		}

		public Object assign(Object src, Object dst, CloneContext context)
		{
			throw new UnsupportedOperationException("#12");
		}

		/** The object the copy keeps: a clone of src, or dst. */
		public Object clone(Object src, Object dst, CloneContext context)
		{
			throw new UnsupportedOperationException("#12");
		}
	}

	/** For the fields that the copy takes over from the source as they are. */
	public CopyMethod borrowedFinal()
	{
		throw new UnsupportedOperationException("#12");
	}

	/** For the fields that only a copy of the whole sheet takes. */
	public CopyMethod peculiar()
	{
		throw new UnsupportedOperationException("#12");
	}

	/** For the fields that identify the sheet in its book. */
	public CopyMethod identity(CloneContext context)
	{
		throw new UnsupportedOperationException("#12");
	}

	/** For the content of the sheet. */
	public CopyMethod full()
	{
		throw new UnsupportedOperationException("#12");
	}

	/** For the parts that the copy shares with the source. */
	public CopyMethod borrowed()
	{
		throw new UnsupportedOperationException("#12");
	}

	/** Whether the policy makes a copy rather than restoring one. */
	public boolean isCopy()
	{
		throw new UnsupportedOperationException("#12");
	}
}
