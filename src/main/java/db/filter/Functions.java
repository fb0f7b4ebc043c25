package db.filter;

import core.LocaleSettings;
import core.NumericValue;

/**
 * The table of the functions that formulas call. Each is known by the number that the files of
 * spreadsheets give it (65 DATE, 66 TIME, 358 GETPIVOTDATA) and by its name.
 */
public final class Functions
{
	/** A function: its number, its name, how many arguments it takes and what it does. */
	public abstract static class Function
	{
		public final short m_nId;
		public final String m_sName;
		public final int m_nMinArgs;
		public final int m_nMaxArgs;
		// Whether the result changes in every calculation, as that of RAND does.
		public final boolean m_bVolatile;

		Function(int id, String name, int minArgs, int maxArgs, boolean isVolatile)
		{
			m_nId = (short) id;
			m_sName = name;
			m_nMinArgs = minArgs;
			m_nMaxArgs = maxArgs;
			m_bVolatile = isVolatile;
		}

		Function(int id, String name, int minArgs, int maxArgs)
		{
			this(id, name, minArgs, maxArgs, false);
		}

		/**
		 * Runs the function on the count arguments in the stack slots from first up, the last one
		 * on top. The result goes to slot first, which becomes the top.
		 */
		abstract void evaluate(FormulaEvaluator evaluator, int first, int count);
	}

	private static final Function[] TABLE = {
		new Function(0, "COUNT", 1, 255)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				if (evaluator.countAggregator == null)
					evaluator.countAggregator = new Counter(false);
				evaluator.aggregateArgs(evaluator.countAggregator, count, first, true);
				evaluator.m_val = evaluator.m_vals[first];
			}
		},
		new Function(1, "IF", 2, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				StackValue result = evaluator.m_val = evaluator.m_vals[first];
				if (!result.checkValue(evaluator))
					return;
				if (result.isText())
				{
					result.setError((short) 3);
					return;
				}
				if (result.isTrue())
					result.copy(evaluator.m_vals[first + 1]);
				else if (count == 3)
					result.copy(evaluator.m_vals[first + 2]);
				else
					result.setValue(false);
			}
		},
		new Function(4, "SUM", 1, 255)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				if (evaluator.sumEnumerator == null)
					evaluator.sumEnumerator = new Summer(false);
				evaluator.aggregateNumberArgs(evaluator.sumEnumerator, count, first);
				evaluator.m_val = evaluator.m_vals[first];
			}
		},
		new Function(5, "AVERAGE", 1, 255)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				if (evaluator.averageEnumerator == null)
					evaluator.averageEnumerator = new Summer(true);
				evaluator.aggregateNumberArgs(evaluator.averageEnumerator, count, first);
				evaluator.m_val = evaluator.m_vals[first];
			}
		},
		new Function(6, "MIN", 1, 255)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				if (evaluator.minEnumerator == null)
					evaluator.minEnumerator = new Extreme(-1);
				evaluator.aggregateNumberArgs(evaluator.minEnumerator, count, first);
				evaluator.m_val = evaluator.m_vals[first];
			}
		},
		new Function(7, "MAX", 1, 255)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				if (evaluator.maxEnumerator == null)
					evaluator.maxEnumerator = new Extreme(1);
				evaluator.aggregateNumberArgs(evaluator.maxEnumerator, count, first);
				evaluator.m_val = evaluator.m_vals[first];
			}
		},
		new Function(20, "SQRT", 1, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				evaluator.sqrt();
			}
		},
		new Function(21, "EXP", 1, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				evaluator.exp();
			}
		},
		new Function(22, "LN", 1, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				StackValue number = evaluator.getNumber();
				// The logarithm of zero or of a negative number is no number.
				if (number != null && number.m_nNumber <= 0.0)
					number.setError((short) 6);
				else
					evaluator.ln();
			}
		},
		new Function(24, "ABS", 1, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				evaluator.abs();
			}
		},
		new Function(26, "SIGN", 1, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				evaluator.sign();
			}
		},
		new Function(63, "RAND", 0, 0, true)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				evaluator.rand();
			}
		},
		new Function(169, "COUNTA", 1, 255)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				evaluator.aggregateArgs(new Counter(true), count, first, true);
				evaluator.m_val = evaluator.m_vals[first];
			}
		},
		new Function(337, "POWER", 2, 2)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				evaluator.power();
			}
		},
	};

	private static final java.util.Map<String, Function> BY_NAME = new java.util.HashMap<>();
	private static final java.util.Map<Short, Function> BY_ID = new java.util.HashMap<>();

	static
	{
		for (Function function : TABLE)
		{
			BY_NAME.put(function.m_sName, function);
			BY_ID.put(function.m_nId, function);
		}
	}

	private Functions()
	{
	}

	/** The function of the table with the name, in any case, or null. */
	public static Function find(String name)
	{
		return BY_NAME.get(name.toUpperCase(java.util.Locale.ROOT));
	}

	/** The function of the table with the number id, or null. */
	public static Function get(short id)
	{
		return BY_ID.get(id);
	}

	// Counts the numbers among the values, or with all every value that is not empty.
	private static final class Counter extends RangeAggregator
	{
		private final boolean m_bAll;
		private int m_nCount;

		Counter(boolean all)
		{
			m_bAll = all;
		}

		@Override
		public void init()
		{
			m_nCount = 0;
		}

		@Override
		public void enumerate(LocaleSettings group, NumericValue value)
		{
			if (m_bAll ? !value.isEmpty() : value.isNumber())
				m_nCount++;
		}

		@Override
		public void enumerate(FormulaEvaluator evaluator, StackValue value)
		{
			// An argument that is given as it is counts also as a logical or as a text that reads
			// as a number.
			if (m_bAll ? !value.isEmpty() : value.isNumber() || value.isLogical() || value.isText() && value.checkNumber(evaluator))
				m_nCount++;
		}

		@Override
		public void finish(StackValue result)
		{
			result.setValue(m_nCount);
		}
	}

	// Adds up the numbers; for the average divides by how many there were.
	private static final class Summer extends NumberAggregator
	{
		private final boolean m_bAverage;
		private double m_nSum;
		private int m_nCount;

		Summer(boolean average)
		{
			m_bAverage = average;
		}

		@Override
		public void init()
		{
			m_nSum = 0.0;
			m_nCount = 0;
		}

		@Override
		public void enumerate(double number)
		{
			m_nSum += number;
			m_nCount++;
		}

		@Override
		public void finish(StackValue result)
		{
			if (!m_bAverage)
				result.setValue(m_nSum);
			else if (m_nCount == 0)
				result.setError((short) 2);
			else
				result.setValue(m_nSum / m_nCount);
		}
	}

	// Keeps the smallest (direction -1) or the largest (1) number; 0 when there is none.
	private static final class Extreme extends NumberAggregator
	{
		private final int m_nDirection;
		private double m_nValue;
		private boolean m_bAny;

		Extreme(int direction)
		{
			m_nDirection = direction;
		}

		@Override
		public void init()
		{
			m_bAny = false;
			m_nValue = 0.0;
		}

		@Override
		public void enumerate(double number)
		{
			if (!m_bAny || (number - m_nValue) * m_nDirection > 0)
				m_nValue = number;
			m_bAny = true;
		}

		@Override
		public void finish(StackValue result)
		{
			result.setValue(m_nValue);
		}
	}
}
