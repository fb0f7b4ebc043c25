package drawing.escher;

/** Records that a group was taken apart: its old regroup id and the id its shapes carry now. */
public class RegroupItem
{
	public final short m_fridNew;
	public final short m_fridOld;

	/**
	 * The new id comes first, then the old.
	 */
	public RegroupItem(short fridNew, short fridOld)
	{
		m_fridNew = fridNew;
		m_fridOld = fridOld;
	}
}
