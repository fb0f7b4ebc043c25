package base;

import core.CellCopyable;
import core.CellState;
import core.CloneContext;

/**
 * Says how a sheet copy treats each group of its fields: every group asks the policy for its
 * CopyMethod, which then copies, assigns or clones the fields of that group. This policy makes a
 * copy; a policy that restores a kept state says otherwise for its groups.
 */
public class CopyPolicy
{
	/** How the fields of one group are carried from the source to the copy. */
	public static class CopyMethod
	{
		// KEEP leaves the copy its own value; SHARE takes the copy of the source's part in the
		// context, COPY a new copy of it.
		private static final int KEEP = 0, SHARE = 1, COPY = 2;

		/**
		 * One of KEEP, SHARE or COPY, fixed when made, so one instance can serve every policy.
		 */
		private final int mode;

		private CopyMethod(int mode)
		{
			this.mode = mode;
		}

		/** Copies the part src into the part dst. */
		public void copy(Object src, Object dst, CloneContext context)
		{
			// A missing part on either side, or a part copied onto itself, is left alone; KEEP
			// never copies.
			if (mode != KEEP && src != null && dst != null && src != dst)
				((CellCopyable) dst).copy((CellState) src, context);
		}

		/** The value the copy keeps: src or dst. */
		public int assign(int src, int dst, CloneContext context)
		{
			// With KEEP the copy's own value wins: assign(5, 3) gives 3, otherwise 5.
			return mode == KEEP ? dst : src;
		}

		public short assign(short src, short dst, CloneContext context)
		{
			return mode == KEEP ? dst : src;
		}

		public boolean assign(boolean src, boolean dst, CloneContext context)
		{
			return mode == KEEP ? dst : src;
		}

		public Object assign(Object src, Object dst, CloneContext context)
		{
			return mode == KEEP ? dst : src;
		}

		/** The object the copy keeps: a clone of src, or dst. */
		public Object clone(Object src, Object dst, CloneContext context)
		{
			// SHARE and COPY differ only here; copy and assign treat them alike.
			switch (mode)
			{
			case KEEP:
				return dst;
			case SHARE:
				return R.CopyUtil.getDstCopy(src, context);
			default:
				return R.CopyUtil.clone(src, context);
			}
		}
	}

	/**
	 * The methods hold no state beyond their mode, so these three serve every policy.
	 */
	private static final CopyMethod KEEP = new CopyMethod(CopyMethod.KEEP);
	private static final CopyMethod SHARE = new CopyMethod(CopyMethod.SHARE);
	private static final CopyMethod COPY = new CopyMethod(CopyMethod.COPY);

	/** For the fields that the copy takes over from the source as they are: the copy has them already. */
	public CopyMethod borrowedFinal()
	{
		return KEEP;
	}

	/** For the working state of the sheet (its dirty rows and its entry buffer), which a copy starts afresh. */
	public CopyMethod peculiar()
	{
		return KEEP;
	}

	/** For the fields that identify the sheet in its book, which a copy keeps its own. */
	public CopyMethod identity(CloneContext context)
	{
		return KEEP;
	}

	/** For the content of the sheet. */
	public CopyMethod full()
	{
		return COPY;
	}

	/** For the parts that the copy shares with the source: those of the book, in the book the copy goes to. */
	public CopyMethod borrowed()
	{
		return SHARE;
	}

	/** Whether the policy makes a copy rather than restoring one. */
	public boolean isCopy()
	{
		return true;
	}
}
