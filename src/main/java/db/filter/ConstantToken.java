package db.filter;

import core.NumericValue;

/** A constant of a formula: a number, a text, a logical or an error. */
public class ConstantToken extends FormulaToken
{
	public final NumericValue m_value;

	public ConstantToken(NumericValue value)
	{
		m_value = value;
	}

	@Override
	public void evaluate(FormulaEvaluator evaluator)
	{
		evaluator.m_calcToken = m_next;
		evaluator.ensureStack();
		// The next slot takes the constant. look pushes nothing, since only evaluate makes a
		// value.
		evaluator.getPreIncVal().copy(m_value);
	}

	@Override
	public void look(FormulaEvaluator evaluator)
	{
		evaluator.m_lookToken = m_next;
	}
}
