package db.filter;

/** An operator of a formula, or parentheses, which keep the text of the formula as it was written. */
public class OperatorToken extends FormulaToken
{
	public static final int eAdd = 0;
	public static final int eSub = 1;
	public static final int eMul = 2;
	public static final int eDiv = 3;
	public static final int ePower = 4;
	public static final int eConcat = 5;
	public static final int eLt = 6;
	public static final int eLe = 7;
	public static final int eEq = 8;
	public static final int eGe = 9;
	public static final int eGt = 10;
	public static final int eNe = 11;
	public static final int eIntersect = 12;
	public static final int eUnion = 13;
	public static final int eRange = 14;
	public static final int ePlus = 15;
	public static final int eMinus = 16;
	public static final int ePercent = 17;
	public static final int eParen = 18;

	/** The text of each operator; parentheses are written around their operand. */
	public static final String[] TEXTS = { "+", "-", "*", "/", "^", "&", "<", "<=", "=", ">=", ">", "<>", " ", ",", ":", "+",
			"-", "%", "()" };

	public final int m_nOperator;

	public OperatorToken(int operator)
	{
		m_nOperator = operator;
	}

	/** Whether the operator takes two operands. */
	public boolean isBinary()
	{
		// This relies on the binary operators having codes 0 to eRange, so a new binary operator
		// must get a code below ePlus.
		return m_nOperator <= eRange;
	}

	@Override
	public void evaluate(FormulaEvaluator evaluator) throws InterruptedException
	{
		evaluator.m_calcToken = m_next;
		// In an array formula operators take areas and arrays element by element.
		if (evaluator.elementwise(this, isBinary() ? evaluator.m_val.m_nVal - 1 : evaluator.m_val.m_nVal, isBinary() ? 2 : 1))
			return;
		switch (m_nOperator)
		{
		case eAdd:
			evaluator.add();
			break;
		case eSub:
			evaluator.sub();
			break;
		case eMul:
			evaluator.mul();
			break;
		case eDiv:
			evaluator.div();
			break;
		case ePower:
			evaluator.power();
			break;
		case eConcat:
			evaluator.concat();
			break;
		case eLt:
			evaluator.lt();
			break;
		case eLe:
			evaluator.le();
			break;
		case eEq:
			evaluator.eq();
			break;
		case eGe:
			evaluator.ge();
			break;
		case eGt:
			evaluator.gt();
			break;
		case eNe:
			evaluator.ne();
			break;
		case eIntersect:
			evaluator.iSect();
			break;
		case eUnion:
			evaluator.union();
			break;
		case eRange:
			evaluator.range();
			break;
		case eMinus:
			evaluator.uMinus();
			break;
		case ePercent:
			evaluator.percent();
			break;
		default:
			// Unary plus and parentheses leave the operand as it is, a reference too.
			break;
		}
	}

	@Override
	public void look(FormulaEvaluator evaluator)
	{
		evaluator.m_lookToken = m_next;
	}
}
