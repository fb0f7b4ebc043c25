package R;

import core.CellState;
import core.CloneContext;

import drawing.escher.ClientAnchor;

/** A cell range whose corners also hold an offset into their row and column. */
public abstract class AnchorArea extends CellRange implements ClientAnchor
{
	public short m_nR1;
	public short m_nC1;
	public short m_nR2;
	public short m_nC2;

	public void copy(CellState src, CloneContext ctx)
	{
		copy((AnchorArea) src);
	}

	public void copy(AnchorArea source)
	{
		super.copy(source);
		m_nR1 = source.m_nR1;
		m_nC1 = source.m_nC1;
		m_nR2 = source.m_nR2;
		m_nC2 = source.m_nC2;
	}
}
