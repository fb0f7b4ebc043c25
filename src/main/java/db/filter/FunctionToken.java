package db.filter;

/** A call of a function with its arguments, which lie on the stack; an unknown name gives #NAME?. */
public class FunctionToken extends FormulaToken
{
	// The function, or null when its name is none of the table's.
	public final Functions.Function m_function;
	public final String m_sName;
	public final int m_nArgs;

	public FunctionToken(Functions.Function function, String name, int args)
	{
		m_function = function;
		// A known function always keeps its own name, whatever name was passed in.
		m_sName = function != null ? function.m_sName : name;
		m_nArgs = args;
	}

	@Override
	public void evaluate(FormulaEvaluator evaluator) throws InterruptedException
	{
		evaluator.m_calcToken = m_next;
		evaluator.ensureStack();
		// The arguments lie in the top m_nArgs slots: with the top at 7 and 3 arguments, they are
		// slots 5 to 7.
		int first = evaluator.m_val.m_nVal - m_nArgs + 1;
		evaluator.m_iArgumentCount = m_nArgs;
		// In an array formula a function that reads an area or an array as one value takes it
		// element by element.
		if (m_function != null && evaluator.elementwise(this, first, m_nArgs))
			return;
		if (m_function != null)
			m_function.evaluate(evaluator, first, m_nArgs);
		else
		{
			// An unknown name drops the arguments and leaves #NAME? in slot first, which becomes
			// the top.
			evaluator.m_val = evaluator.m_vals[first];
			evaluator.m_val.setError((short) 5);
		}
	}

	@Override
	public void look(FormulaEvaluator evaluator)
	{
		evaluator.m_lookToken = m_next;
	}
}
