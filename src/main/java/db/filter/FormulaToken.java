package db.filter;

/**
 * One token of a compiled formula. Tokens form a list through m_next. evaluate runs the token in
 * calculating mode and look in checking mode; each advances the evaluator's current token.
 */
public abstract class FormulaToken
{
	public FormulaToken m_next;
	// Whether the token stands in an argument of SUMPRODUCT, which takes it as an array formula would.
	public boolean m_bArray;

	/**
	 * Each implementation here first sets the evaluator's token to m_next, so the run moves on
	 * even where a token pushes nothing.
	 */
	public abstract void evaluate(FormulaEvaluator evaluator) throws InterruptedException;

	public abstract void look(FormulaEvaluator evaluator) throws InterruptedException;
}
