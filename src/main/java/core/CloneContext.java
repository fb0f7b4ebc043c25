package core;

/** What a copy of book parts shares while it runs. */
public class CloneContext
{
	/** Whether the copy is the one an undo keeps. */
	public boolean isUndo()
	{
		return isUndoSave() || isUndoRollback();
	}

	/** The part of a sheet that the copy takes alone, or null when it takes the whole sheet. */
	public copy.Subset getSubset()
	{
		return m_subset;
	}

	/** Whether the copy is the one an undo saves. */
	public boolean isUndoSave()
	{
		return m_bUndoSave;
	}

	/** Whether the copy is an undo putting back what it saved. */
	public boolean isUndoRollback()
	{
		return m_bUndoRollback;
	}

	/** What the copy is made for; parts copy themselves according to it. */
	public int getHint()
	{
		return m_nHint;
	}

	/** The part that the copy takes alone, what it is made for, and the undo it serves, as the context that makes it says. */
	protected copy.Subset m_subset;
	protected int m_nHint;
	protected boolean m_bUndoSave;
	protected boolean m_bUndoRollback;

	// Handles carry the number of their context in the high half, so that no other context takes them.
	private static final java.util.concurrent.atomic.AtomicLong s_contexts = new java.util.concurrent.atomic.AtomicLong();
	/**
	 * The first context gets 1 << 32, and the low 32 bits of a handle hold the index of its
	 * source.
	 */
	private final long m_id = s_contexts.incrementAndGet() << 32;

	// The sources and the copies made of them in this context, in the order they were recorded.
	private final java.util.IdentityHashMap<Object, Object> m_copies = new java.util.IdentityHashMap<>();
	/**
	 * This keeps the order of recording, which forgetDstCopies undoes from the end.
	 */
	private final java.util.ArrayList<Object> m_sources = new java.util.ArrayList<>();

	/** Records copy as the copy of source; the handle finds it again. */
	public long addDstCopy(DstCopyable source, DstCopy copy)
	{
		setDstCopy(source, copy);
		// The search starts at the end, where setDstCopy adds a newly recorded source.
		int i = m_sources.size() - 1;
		while (i >= 0 && m_sources.get(i) != source)
			i--;
		return m_id | i;
	}

	/** Whether handle was given out by this context. */
	public boolean isValidCopyHandle(long handle)
	{
		// A handle must carry this context's number in its high half, and its index must still be
		// recorded.
		return (handle & 0xffffffff00000000L) == m_id && (int) handle < m_sources.size();
	}

	/** The copy recorded for source under handle. */
	public DstCopy getDstCopy(long handle, DstCopyable source)
	{
		// Only the low half indexes the sources; the source argument is not read.
		return (DstCopy) m_copies.get(m_sources.get((int) handle));
	}

	/** Records copy as the copy of source. */
	public void setDstCopy(Object source, Object copy)
	{
		// A second copy for the same source replaces the first but keeps its place in the order.
		if (m_copies.put(source, copy) == null)
			m_sources.add(source);
	}

	/** The copy recorded for source, or null. */
	public Object findDstCopy(Object source)
	{
		return m_copies.get(source);
	}

	/** The number of copies recorded so far. */
	protected int getDstCopyCount()
	{
		return m_sources.size();
	}

	/** Forgets the copies recorded after the first count, so that their sources are copied anew. */
	protected void forgetDstCopies(int count)
	{
		while (m_sources.size() > count)
			m_copies.remove(m_sources.remove(m_sources.size() - 1));
	}
}
