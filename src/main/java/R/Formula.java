package R;

import db.filter.FormulaToken;
import db.filter.FunctionToken;

/** A compiled formula: its tokens, with references relative to the cell that calculates it. */
public class Formula
{
	public FormulaToken m_firstToken;
	// Bit 0: calculated in every pass. 0x4000: an array formula.
	public int m_iFlags;

	public boolean isArrayFormula()
	{
		// A formula with flags 0x4001 is an array formula that is calculated in every pass.
		return (m_iFlags & 0x4000) != 0;
	}

	// The array that an array formula fills: its first and last rows and columns.
	int m_nArrayRow1;
	int m_nArrayCol1;
	int m_nArrayRow2;
	int m_nArrayCol2;

	public int getArrayRow1()
	{
		return m_nArrayRow1;
	}

	public int getArrayCol1()
	{
		return m_nArrayCol1;
	}

	public int getArrayRow2()
	{
		return m_nArrayRow2;
	}

	public int getArrayCol2()
	{
		return m_nArrayCol2;
	}

	/** Makes this the formula of the array r1, c1 to r2, c2. */
	public void setArrayRange(CalcEngine engine, int row1, int col1, int row2, int col2)
	{
		// Every cell of the array calculates the formula from the first cell on, so its
		// relative references count from there (FormulaCell.getOriginRow).
		m_iFlags |= 0x4000;
		// The flag is or-ed in, so bit 0 stays as it was.
		m_nArrayRow1 = row1;
		m_nArrayCol1 = col1;
		m_nArrayRow2 = row2;
		m_nArrayCol2 = col2;
	}

	/** Whether a token of the formula calls SUBTOTAL. */
	public boolean hasSubtotal()
	{
		return calls(344);
	}

	/** Whether the formula calls HYPERLINK, so that its cell is a link. */
	public boolean isHyperlink()
	{
		return calls(359);
	}

	// Whether a token calls the function with number id.
	private boolean calls(int id)
	{
		// The tokens are a chain through m_next; function tokens without a function are passed
		// over.
		for (FormulaToken token = m_firstToken; token != null; token = token.m_next)
			if (token instanceof FunctionToken && ((FunctionToken) token).m_function != null
					&& ((FunctionToken) token).m_function.m_nId == id)
				return true;
		return false;
	}

	/** A copy of the formula for the copy that the context makes. */
	public Formula clone(core.CloneContext context)
	{
		// Tokens do not change once the formula is compiled, so the copy shares them.
		Formula copy = new Formula();
		copy.m_firstToken = m_firstToken;
		copy.m_iFlags = m_iFlags;
		// The array bounds are copied unchanged, not moved with the copy.
		copy.m_nArrayRow1 = m_nArrayRow1;
		copy.m_nArrayCol1 = m_nArrayCol1;
		copy.m_nArrayRow2 = m_nArrayRow2;
		copy.m_nArrayCol2 = m_nArrayCol2;
		return copy;
	}
}
