package db.filter;

import R.DefinedName;

/** A defined name, looked up when the formula is calculated; an unknown name gives #NAME?. */
public class NameToken extends FormulaToken
{
	public final String m_sName;

	public NameToken(String name)
	{
		m_sName = name;
	}

	@Override
	public void evaluate(FormulaEvaluator evaluator)
	{
		evaluator.m_calcToken = m_next;
		evaluator.ensureStack();
		push(evaluator);
	}

	@Override
	public void look(FormulaEvaluator evaluator)
	{
		evaluator.m_lookToken = m_next;
		// Looking walks the name as calculation does, so both see the same references.
		push(evaluator);
	}

	private void push(FormulaEvaluator evaluator)
	{
		DefinedName name = evaluator.getBook().findBestDefinedName(m_sName, evaluator.getSheet());
		// A name that refers to itself, directly or through other names, has no value either.
		if (name == null || name.getFormula() == null || evaluator.containsDefinedName(name))
		{
			// The error value is produced only while calculating; while looking, an unknown name
			// is passed over.
			if (!evaluator.m_bLooking)
				evaluator.evaluate((short) 5);
		}
		else
			// The references of a name without a sheet are to the sheet of the formula that uses it.
			evaluator.pushDefinedName(name, name.m_sheet != null ? name.m_sheet : evaluator.getSheet(), false);
	}
}
