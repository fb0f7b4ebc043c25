package db.filter;

/** An argument left out of a function call, such as the second one of IF(A1,,2). */
public class MissingArgToken extends FormulaToken
{
	@Override
	public void evaluate(FormulaEvaluator evaluator)
	{
		evaluator.m_calcToken = m_next;
		evaluator.ensureStack();
		evaluator.missArg();
	}

	@Override
	public void look(FormulaEvaluator evaluator)
	{
		// Looking only moves on, since a left-out argument has no reference to check.
		evaluator.m_lookToken = m_next;
	}
}
