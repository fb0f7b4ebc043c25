/*
 * Puts the array constant on the evaluator's stack when calculating; when checking, it only moves
 * the evaluator on to the next token.
 */
package db.filter;

import core.ValueArray;

/** An array constant of a formula, such as {1,2;3,4}. */
public class ArrayToken extends FormulaToken
{
	public final ValueArray m_array;

	public ArrayToken(ValueArray array)
	{
		m_array = array;
	}

	@Override
	public void evaluate(FormulaEvaluator evaluator)
	{
		evaluator.m_calcToken = m_next;
		evaluator.ensureStack();
		// The new top slot is emptied, then holds this token's own array by reference, not a copy.
		StackValue val = evaluator.getPreIncVal();
		val.setEmpty();
		val.m_eType = StackValue.eROArray;
		val.m_roArray = m_array;
	}

	@Override
	public void look(FormulaEvaluator evaluator)
	{
		evaluator.m_lookToken = m_next;
	}
}
