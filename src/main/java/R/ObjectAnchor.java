package R;

/** The cell anchor of a drawing object with the way the object follows its cells. */
public class ObjectAnchor extends AnchorArea
{
	/**
	 * Public fields set directly by callers; both start false.
	 */
	public boolean m_bDontMove;
	public boolean m_bDontSize;
}
