package db.filter;

import app.filter.DatabaseFilter;

import core.LocaleSettings;
import core.NumericValue;
import core.ValueArray;

import R.Cell;
import R.CellRange;
import R.CellRect;
import R.Worksheet;

import com.mirafen.CellException;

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

	/**
	 * Each id and each name must be unique, because the maps built below keep only the later entry
	 * for a repeated one.
	 */
	private static final Function[] TABLE = {
		new Function(0, "COUNT", 1, 255)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				// The counter is made once per evaluator and reused across calls.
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
				// An error condition stays as the result, and a text condition gives #VALUE!.
				if (!result.checkValue(evaluator))
					return;
				if (result.isText())
				{
					result.setError((short) 3);
					return;
				}
				// Without a third argument, a false condition gives FALSE.
				if (result.isTrue())
					result.copy(evaluator.m_vals[first + 1]);
				else if (count == 3)
					result.copy(evaluator.m_vals[first + 2]);
				else
					result.setValue(false);
			}
		},
		new Function(3, "ISERROR", 1, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				StackValue result = evaluator.m_val = evaluator.m_vals[first];
				// A value that checkValue rejects counts as an error.
				result.setValue(!result.checkValue(evaluator));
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
		new Function(8, "ROW", 0, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				position(evaluator, first, count, true);
			}
		},
		new Function(9, "COLUMN", 0, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				position(evaluator, first, count, false);
			}
		},
		new Function(10, "NA", 0, 0)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				evaluator.m_val = evaluator.m_vals[first];
				evaluator.m_val.setError((short) 7);
			}
		},
		new Function(12, "STDEV", 1, 255)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				if (evaluator.stdevEnumerator == null)
					evaluator.stdevEnumerator = new Spread(true);
				evaluator.aggregateNumberArgs(evaluator.stdevEnumerator, count, first);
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
		new Function(25, "INT", 1, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				// This uses floor, so INT(-2.5) is -3, not -2.
				if (check(evaluator, first, count, "n"))
					evaluator.m_val.setValue(Math.floor(evaluator.m_val.m_nNumber));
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
		new Function(27, "ROUND", 2, 2)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				// Halves are rounded away from zero.
				round(evaluator, first, count, java.math.RoundingMode.HALF_UP);
			}
		},
		new Function(29, "INDEX", 2, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				StackValue result = evaluator.m_val = evaluator.m_vals[first];
				Table table = Table.of(result);
				// Anything but an area of one sheet or an array gives #VALUE!. An error argument
				// keeps its own error.
				if (table == null)
				{
					if (!result.isError())
						result.setError((short) 3);
					return;
				}
				if (!check(evaluator, first, count, "-nn"))
					return;
				// Fractions are cut toward zero, so 2.9 picks row 2.
				int row = (int) evaluator.m_vals[first + 1].m_nNumber;
				int col = count == 3 ? (int) evaluator.m_vals[first + 2].m_nNumber : 0;
				// With one number, a table of one row is indexed along its columns.
				if (count == 2 && table.m_nRows == 1)
				{
					// Over a one-row area, INDEX(area, 3) takes the third column. Over a
					// one-column area, the number stays the row.
					col = row;
					row = 1;
				}
				else if (count == 2 && table.m_nCols == 1)
					col = 1;
				// A negative index, or one past the table's size, gives an error. 0 is allowed.
				if (row < 0 || col < 0 || row > table.m_nRows || col > table.m_nCols)
					result.setError((short) 4);
				else
					// 0 for the row or the column takes the whole column or row.
					table.pick(result, row == 0 ? 0 : row - 1, col == 0 ? 0 : col - 1, row == 0 ? table.m_nRows - 1 : row - 1,
							col == 0 ? table.m_nCols - 1 : col - 1);
			}
		},
		new Function(31, "MID", 3, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				if (!check(evaluator, first, count, "tnn"))
					return;
				String text = evaluator.m_val.m_text.toString();
				int start = (int) evaluator.m_vals[first + 1].m_nNumber;
				int length = (int) evaluator.m_vals[first + 2].m_nNumber;
				// The end is summed in long so a huge length cannot overflow int. Both cuts are
				// clipped to the text, so MID("abc", 5, 2) gives "".
				if (start < 1 || length < 0)
					evaluator.m_val.setError((short) 3);
				else
					evaluator.m_val.setText(text.substring(Math.min(start - 1, text.length()), (int) Math.min(start - 1L + length, text.length())));
			}
		},
		new Function(32, "LEN", 1, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				if (check(evaluator, first, count, "t"))
					evaluator.m_val.setValue(evaluator.m_val.m_text.getLength());
			}
		},
		new Function(33, "VALUE", 1, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				// A text gives the number that it reads as, as an entry does; a logical is no number here.
				if (!check(evaluator, first, count, "v"))
					return;
				if (evaluator.m_val.isLogical())
					evaluator.m_val.setError((short) 3);
				else
					evaluator.m_val.checkNumber(evaluator);
			}
		},
		new Function(36, "AND", 1, 255)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				evaluator.aggregateArgs(new Logicals(true), count, first, false);
				evaluator.m_val = evaluator.m_vals[first];
			}
		},
		new Function(37, "OR", 1, 255)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				evaluator.aggregateArgs(new Logicals(false), count, first, false);
				evaluator.m_val = evaluator.m_vals[first];
			}
		},
		new Function(38, "NOT", 1, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				StackValue result = evaluator.m_val = evaluator.m_vals[first];
				// After logical, m_nNumber holds 1 or 0, so this flips it.
				if (logical(evaluator, result))
					result.setValue(result.m_nNumber == 0.0);
			}
		},
		new Function(39, "MOD", 2, 2)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				if (!check(evaluator, first, count, "nn"))
					return;
				// MOD(-7, 3) is -7 - 3 * floor(-2.33) = 2, and MOD(7, -3) is -2.
				double divisor = evaluator.m_vals[first + 1].m_nNumber;
				// The result has the sign of the divisor.
				if (divisor == 0.0)
					evaluator.m_val.setError((short) 2);
				else
					evaluator.m_val.setValue(evaluator.m_val.m_nNumber - divisor * Math.floor(evaluator.m_val.m_nNumber / divisor));
			}
		},
		new Function(40, "DCOUNT", 3, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				Database.run(evaluator, first, new Counter(false));
			}
		},
		new Function(41, "DSUM", 3, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				Database.run(evaluator, first, new Summer(false));
			}
		},
		new Function(42, "DAVERAGE", 3, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				Database.run(evaluator, first, new Summer(true));
			}
		},
		new Function(43, "DMIN", 3, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				Database.run(evaluator, first, new Extreme(-1));
			}
		},
		new Function(44, "DMAX", 3, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				Database.run(evaluator, first, new Extreme(1));
			}
		},
		new Function(45, "DSTDEV", 3, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				Database.run(evaluator, first, new Spread(true));
			}
		},
		new Function(46, "VAR", 1, 255)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				if (evaluator.varianceEnumerator == null)
					evaluator.varianceEnumerator = new Spread(false);
				evaluator.aggregateNumberArgs(evaluator.varianceEnumerator, count, first);
				evaluator.m_val = evaluator.m_vals[first];
			}
		},
		new Function(47, "DVAR", 3, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				Database.run(evaluator, first, new Spread(false));
			}
		},
		new Function(48, "TEXT", 2, 2)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				// The value as the number format, written as the locale writes formats, shows it; a
				// text that reads as a number is shown as that number.
				if (!check(evaluator, first, count, "vt"))
					return;
				StackValue value = evaluator.m_val;
				NumericValue number = new NumericValue();
				// An empty value formats as 0. A text that reads as a number formats as that
				// number, and any other text stays text.
				if (value.isEmpty())
					value.setZero();
				else if (value.isText() && number.stringToNumber(value.m_group, value.m_text.toString(), null) && number.isNumber())
					value.setValue(number.m_nNumber);
				core.TextRun code = evaluator.m_vals[first + 1].m_text;
				core.ValueFormat format = new core.ValueFormat();
				int[] end = new int[1];
				format.parse(value.m_group, code, end, value.m_group.getBasicLocaleInfo());
				// The whole format text must parse; anything left over after the parsed part gives
				// #VALUE!.
				if (end[0] < code.getLength())
				{
					value.setError((short) 3);
					return;
				}
				core.JustifiedRun text = new core.JustifiedRun();
				format.format(value.m_group, value, text);
				value.setText(text.toString());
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
		new Function(64, "MATCH", 2, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				StackValue result = evaluator.m_val = evaluator.m_vals[first];
				Table table = Table.of(evaluator.m_vals[first + 1]);
				if (!check(evaluator, first, count, "v-n"))
					return;
				// The lookup area must be a single row or a single column.
				if (table == null || table.m_nRows > 1 && table.m_nCols > 1)
				{
					result.setError((short) 7);
					return;
				}
				// Only the sign of the type counts: 5 and 0.3 act as 1, -0.5 acts as -1, and 0
				// asks for an exact match.
				int type = count == 3 ? (int) Math.signum(evaluator.m_vals[first + 2].m_nNumber) : 1;
				// A single column is searched down, and a single row across.
				int found = table.find(result, 0, table.m_nRows > 1, type);
				if (found < 0)
					result.setError((short) 7);
				else
					result.setValue(found + 1);
			}
		},
		new Function(65, "DATE", 3, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				if (!check(evaluator, first, count, "nnn"))
					return;
				// Years 0 to 1899 count from 1900; months and days past their ends run on into the
				// next year or month, and 0 or less back into the one before.
				int year = (int) evaluator.m_val.m_nNumber;
				int month = (int) evaluator.m_vals[first + 1].m_nNumber;
				int day = (int) evaluator.m_vals[first + 2].m_nNumber;
				// Years below 1900 move up by 1900, so 99 gives 1999. -5 becomes 1895 and gives
				// #NUM!.
				if (year < 1900)
					year += 1900;
				core.RangeRef3d date = new core.RangeRef3d();
				// Month 14 of 2020 gives February 2021, and month 0 gives December of the year
				// before.
				date.m_nYear = year + Math.floorDiv(month - 1, 12);
				date.m_nMonth = Math.floorMod(month - 1, 12) + 1;
				date.m_nDay = 1;
				if (year < 1900 || date.m_nYear > 9999)
				{
					evaluator.m_val.setError((short) 6);
					return;
				}
				date.dateToNumber();
				// Days count on from the first of the month, so day 0 is the last day of the month
				// before.
				double number = date.m_nNumber + day - 1;
				if (number < 0)
					evaluator.m_val.setError((short) 6);
				else
					evaluator.m_val.setValue(number);
			}
		},
		new Function(66, "TIME", 3, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				if (!check(evaluator, first, count, "nnn"))
					return;
				// The time of day, as the fraction of a day; a whole day more or less wraps around.
				long seconds = (long) evaluator.m_val.m_nNumber * 3600 + (long) evaluator.m_vals[first + 1].m_nNumber * 60
						+ (long) evaluator.m_vals[first + 2].m_nNumber;
				// Each part is cut to a whole number first. 25:00:00 is 90000 seconds, which wraps
				// to 3600 and gives 1/24. A negative total gives #NUM!.
				if (seconds < 0)
					evaluator.m_val.setError((short) 6);
				else
					evaluator.m_val.setValue(seconds % 86400 / 86400.0);
			}
		},
		new Function(67, "DAY", 1, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				core.RangeRef3d date = date(evaluator, first, count);
				if (date != null)
					evaluator.m_val.setValue(date.m_nDay);
			}
		},
		new Function(68, "MONTH", 1, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				core.RangeRef3d date = date(evaluator, first, count);
				if (date != null)
					evaluator.m_val.setValue(date.m_nMonth);
			}
		},
		new Function(69, "YEAR", 1, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				core.RangeRef3d date = date(evaluator, first, count);
				if (date != null)
					evaluator.m_val.setValue(date.m_nYear);
			}
		},
		new Function(74, "NOW", 0, 0, true)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				evaluator.m_val = evaluator.m_vals[first];
				evaluator.m_val.setValue(evaluator.getNowNumber());
			}
		},
		new Function(82, "SEARCH", 2, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				find(evaluator, first, count, true);
			}
		},
		new Function(100, "CHOOSE", 2, 255)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				// The value that the number picks among the values after it, from 1.
				StackValue result = evaluator.m_val = evaluator.m_vals[first];
				// Only the index is checked; the choices stay as they were given.
				if (!check(evaluator, first, 1, "n"))
					return;
				int index = (int) result.m_nNumber;
				// count includes the index, so three choices allow 1 to 3.
				if (index < 1 || index >= count)
					result.setError((short) 3);
				else
					result.copy(evaluator.m_vals[first + index]);
			}
		},
		new Function(101, "HLOOKUP", 3, 4)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				lookup(evaluator, first, count, false);
			}
		},
		new Function(102, "VLOOKUP", 3, 4)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				lookup(evaluator, first, count, true);
			}
		},
		new Function(112, "LOWER", 1, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				if (check(evaluator, first, count, "t"))
					evaluator.m_val.setText(evaluator.m_val.m_text.toString().toLowerCase());
			}
		},
		new Function(113, "UPPER", 1, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				if (check(evaluator, first, count, "t"))
					evaluator.m_val.setText(evaluator.m_val.m_text.toString().toUpperCase());
			}
		},
		new Function(115, "LEFT", 1, 2)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				int length = part(evaluator, first, count);
				if (length >= 0)
					evaluator.m_val.setText(evaluator.m_val.m_text.toString().substring(0, length));
			}
		},
		new Function(116, "RIGHT", 1, 2)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				int length = part(evaluator, first, count);
				if (length >= 0)
				{
					String text = evaluator.m_val.m_text.toString();
					// part never returns more than the text's length, so the start index is never
					// negative.
					evaluator.m_val.setText(text.substring(text.length() - length));
				}
			}
		},
		new Function(118, "TRIM", 1, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				// Spaces go at both ends, and runs of them inside become one.
				if (check(evaluator, first, count, "t"))
					evaluator.m_val.setText(evaluator.m_val.m_text.toString().trim().replaceAll(" +", " "));
			}
		},
		new Function(119, "REPLACE", 4, 4)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				// The characters from the start given, as many as given, make way for the new text.
				if (!check(evaluator, first, count, "tnnt"))
					return;
				String text = evaluator.m_val.m_text.toString();
				int start = (int) evaluator.m_vals[first + 1].m_nNumber;
				int length = (int) evaluator.m_vals[first + 2].m_nNumber;
				// As in MID, the end is computed in long and both cuts are clipped to the text, so
				// a start past the end just appends the new text.
				if (start < 1 || length < 0)
					evaluator.m_val.setError((short) 3);
				else
					evaluator.m_val.setText(text.substring(0, Math.min(start - 1, text.length())) + evaluator.m_vals[first + 3].m_text
							+ text.substring((int) Math.min(start - 1L + length, text.length())));
			}
		},
		new Function(120, "SUBSTITUTE", 3, 4)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				// Each time that the old text stands in the text, or only the time counted from 1,
				// it makes way for the new text.
				if (!check(evaluator, first, count, "tttn"))
					return;
				String text = evaluator.m_val.m_text.toString();
				String old = evaluator.m_vals[first + 1].m_text.toString();
				String replacement = evaluator.m_vals[first + 2].m_text.toString();
				int instance = count == 4 ? (int) evaluator.m_vals[first + 3].m_nNumber : 0;
				// An empty old text leaves the text as it is.
				if (count == 4 && instance < 1)
					evaluator.m_val.setError((short) 3);
				else if (old.isEmpty())
					return;
				else if (count == 3)
					evaluator.m_val.setText(text.replace(old, replacement));
				else
				{
					// Each search starts past the last match, so matches never overlap. The second
					// "aa" in "aaaa" is at index 2, "aaa" has none, and with none the text stays
					// unchanged.
					int at = text.indexOf(old);
					for (int i = 1; i < instance && at >= 0; i++)
						at = text.indexOf(old, at + old.length());
					if (at >= 0)
						evaluator.m_val.setText(text.substring(0, at) + replacement + text.substring(at + old.length()));
				}
			}
		},
		new Function(124, "FIND", 2, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				find(evaluator, first, count, false);
			}
		},
		new Function(128, "ISNUMBER", 1, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				StackValue result = evaluator.m_val = evaluator.m_vals[first];
				// The result of checkValue is ignored, since an error is simply no number.
				result.checkValue(evaluator);
				result.setValue(result.isNumber());
			}
		},
		new Function(129, "ISBLANK", 1, 1)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				StackValue result = evaluator.m_val = evaluator.m_vals[first];
				result.checkValue(evaluator);
				result.setValue(result.isEmpty());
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
		new Function(183, "PRODUCT", 1, 255)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				if (evaluator.productEnumerator == null)
					evaluator.productEnumerator = new Product();
				evaluator.aggregateNumberArgs(evaluator.productEnumerator, count, first);
				evaluator.m_val = evaluator.m_vals[first];
			}
		},
		new Function(189, "DPRODUCT", 3, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				Database.run(evaluator, first, new Product());
			}
		},
		new Function(195, "DSTDEVP", 3, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				Database.run(evaluator, first, new Spread(true, true));
			}
		},
		new Function(196, "DVARP", 3, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				Database.run(evaluator, first, new Spread(false, true));
			}
		},
		new Function(199, "DCOUNTA", 3, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				Database.run(evaluator, first, new Counter(true));
			}
		},
		new Function(212, "ROUNDDOWN", 2, 2)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				round(evaluator, first, count, java.math.RoundingMode.DOWN);
			}
		},
		new Function(213, "ROUNDUP", 2, 2)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				round(evaluator, first, count, java.math.RoundingMode.UP);
			}
		},
		new Function(221, "TODAY", 0, 0, true)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				evaluator.m_val = evaluator.m_vals[first];
				evaluator.m_val.setValue(evaluator.getTodayNumber());
			}
		},
		new Function(227, "MEDIAN", 1, 255)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				if (evaluator.medianEnumerator == null)
					evaluator.medianEnumerator = new Numbers(false);
				evaluator.aggregateNumberArgs(evaluator.medianEnumerator, count, first);
				evaluator.m_val = evaluator.m_vals[first];
			}
		},
		new Function(228, "SUMPRODUCT", 1, 255)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				// The sum of the products of the elements that stand at the same place in each of
				// the areas or arrays, which must be of one size; what is no number counts as 0.
				StackValue result = evaluator.m_val = evaluator.m_vals[first];
				Table[] tables = new Table[count];
				for (int i = 0; i < count; i++)
				{
					StackValue arg = evaluator.m_vals[first + i];
					// A value that is neither an area nor an array becomes a 1 by 1 array. An
					// error skips this and stops at the test below, before its null table is read.
					if ((tables[i] = Table.of(arg)) == null && arg.checkValue(evaluator))
					{
						// A single value is an array of one.
						ValueArray one = new ValueArray();
						one.setSize(1, 1);
						one.getRow(0)[0].copy(arg);
						arg.m_eType = StackValue.eRWArray;
						arg.m_rwArray = one;
						tables[i] = Table.of(arg);
					}
					// Every table must have the size of the first, so a 2 by 3 beside a 3 by 2
					// gives #VALUE!.
					if (arg.isError() || tables[i].m_nRows != tables[0].m_nRows || tables[i].m_nCols != tables[0].m_nCols)
					{
						result.setError(arg.isError() ? arg.getError() : 3);
						return;
					}
				}
				// Past the last row that holds cells the products are 0.
				int rows = tables[0].m_nRows;
				// Only sheet areas are cut at the sheet's last row; arrays keep their full size.
				for (Table table : tables)
					if (table.m_array == null)
						rows = Math.min(rows, table.m_sheet.getRow2() - table.m_nRow1 + 1);
				double sum = 0;
				for (int r = 0; r < rows; r++)
					for (int c = 0; c < tables[0].m_nCols; c++)
					{
						double product = 1;
						for (Table table : tables)
						{
							NumericValue value = table.get(r, c);
							if (value.isError())
							{
								result.setError(value.getError());
								return;
							}
							// Texts, logicals and empty values multiply as 0, so any one of them
							// makes its whole product 0.
							product *= value.isNumber() ? value.m_nNumber : 0;
						}
						sum += product;
					}
				result.setValue(sum);
			}
		},
		new Function(235, "DGET", 3, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				Database.run(evaluator, first, new Single());
			}
		},
		new Function(321, "SUMSQ", 1, 255)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				if (evaluator.sumSqEnumerator == null)
					evaluator.sumSqEnumerator = new Summer(false, true);
				evaluator.aggregateNumberArgs(evaluator.sumSqEnumerator, count, first);
				evaluator.m_val = evaluator.m_vals[first];
			}
		},
		new Function(330, "MODE", 1, 255)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				if (evaluator.modeEnumerator == null)
					evaluator.modeEnumerator = new Numbers(true);
				evaluator.aggregateNumberArgs(evaluator.modeEnumerator, count, first);
				evaluator.m_val = evaluator.m_vals[first];
			}
		},
		new Function(336, "CONCATENATE", 1, 255)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				if (evaluator.concatAggregator == null)
					evaluator.concatAggregator = new Concatenation();
				evaluator.aggregateArgs(evaluator.concatAggregator, count, first, false);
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
		new Function(345, "SUMIF", 2, 3)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				// The numbers of the sum range (the range itself when none is given, else as large
				// as it from its first cell) where the cells of the range meet the criterion of COUNTIF.
				StackValue result = evaluator.m_val = evaluator.m_vals[first];
				Table range = Table.of(result);
				// Without a third argument, the range itself is summed.
				Table sums = count == 3 ? Table.of(evaluator.m_vals[first + 2]) : range;
				if (!check(evaluator, first, count, "-v-"))
					return;
				if (range == null || sums == null)
				{
					result.setError((short) 3);
					return;
				}
				Criterion criterion = new Criterion();
				criterion.set(evaluator, evaluator.m_vals[first + 1]);
				// For a sheet range, only rows up to the sheet's last row are visited.
				int rows = range.m_array != null ? range.m_nRows : Math.min(range.m_nRows, range.m_sheet.getRow2() - range.m_nRow1 + 1);
				double sum = 0;
				// A sum range on a sheet reads as far as the range reaches from its first cell,
				// even past its own size. An array sum range is cut at its size.
				for (int r = 0; r < rows; r++)
					for (int c = 0; c < range.m_nCols; c++)
						if (criterion.matches(range.get(r, c)) && (sums.m_array == null || r < sums.m_nRows && c < sums.m_nCols))
						{
							NumericValue value = sums.get(r, c);
							if (value.isError())
							{
								result.setError(value.getError());
								return;
							}
							if (value.isNumber())
								sum += value.m_nNumber;
						}
				result.setValue(sum);
			}
		},
		new Function(346, "COUNTIF", 2, 2)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				StackValue range = evaluator.m_vals[first];
				StackValue criterion = evaluator.m_vals[first + 1];
				// An error criterion becomes the result in slot first.
				if (!criterion.checkValue(evaluator))
				{
					range.setError(criterion.getError());
					evaluator.m_val = range;
					return;
				}
				if (evaluator.countIfAggregator == null)
					evaluator.countIfAggregator = new Criterion();
				Criterion matcher = (Criterion) evaluator.countIfAggregator;
				matcher.set(evaluator, criterion);
				// The cells of the range that were never filled are not enumerated; they count as
				// empty ones.
				int cells = cellCount(range);
				evaluator.aggregateArgs(matcher, 1, first, true);
				evaluator.m_val = range;
				// When the criterion matches an empty value, the cells never enumerated are added.
				// A1:A10 with 4 filled cells and criterion "" adds 10 - 4 = 6.
				if (!range.isError() && matcher.matches(EMPTY))
					range.m_nNumber += cells - matcher.m_nSeen;
			}
		},
		new Function(480, "IFERROR", 2, 2)
		{
			@Override
			void evaluate(FormulaEvaluator evaluator, int first, int count)
			{
				// The value, or the second one where the value is an error.
				StackValue result = evaluator.m_val = evaluator.m_vals[first];
				if (!result.checkValue(evaluator))
					result.copy(evaluator.m_vals[first + 1]);
			}
		},
	};

	private static final java.util.Map<String, Function> BY_NAME = new java.util.HashMap<>();
	private static final java.util.Map<Short, Function> BY_ID = new java.util.HashMap<>();

	static
	{
		for (Function function : TABLE)
		{
			// A name or id given twice keeps the later entry.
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
		// Locale.ROOT keeps upper-casing the same whatever the default locale, for example for the
		// Turkish dotless i.
		return BY_NAME.get(name.toUpperCase(java.util.Locale.ROOT));
	}

	/** The function of the table with the number id, or null. */
	public static Function get(short id)
	{
		return BY_ID.get(id);
	}

	// The empty value, as a cell that was never filled reads.
	private static final NumericValue EMPTY = new NumericValue();

	/**
	 * Turns the arguments from slot first on into what kinds asks for, one letter each: t a text,
	 * n a number, v a value, - left as it is. False, with the first error as the result in slot
	 * first, when one is or gives an error.
	 */
	static boolean check(FormulaEvaluator evaluator, int first, int count, String kinds)
	{
		StackValue result = evaluator.m_val = evaluator.m_vals[first];
		for (int i = 0; i < count; i++)
		{
			StackValue arg = evaluator.m_vals[first + i];
			// kinds needs at least count letters, or charAt throws. Extra letters are ignored, so
			// SUBSTITUTE with three arguments reads only "ttt". The first argument that fails
			// stops the loop, and later slots stay unconverted.
			char kind = kinds.charAt(i);
			if (kind == 't' ? !arg.checkText(evaluator) : kind == 'n' ? !arg.checkNumber(evaluator)
					: kind == 'v' ? !arg.checkValue(evaluator) : arg.isError())
			{
				result.setError(arg.getError());
				return false;
			}
		}
		return true;
	}

	/**
	 * Turns value into a logical, 1 or 0 in m_nNumber: a number is true unless it is 0, a text
	 * must read as TRUE or FALSE. False, with the error in value, when it cannot be one.
	 */
	static boolean logical(FormulaEvaluator evaluator, StackValue value)
	{
		if (!value.checkValue(evaluator))
			return false;
		if (value.isText())
		{
			NumericValue logical = new NumericValue();
			// Only a text that reads as a logical passes; a text that reads as a number also gives
			// #VALUE!.
			if (!logical.stringToNumber(value.m_group, value.m_text.toString(), null) || !logical.isLogical())
			{
				value.setError((short) 3);
				return false;
			}
			value.setValue(logical.getLogical());
		}
		return true;
	}

	// How many characters LEFT and RIGHT take of the text in slot first: one when the count is
	// not given, at most the whole text; -1, with the error as the result, for wrong arguments.
	static int part(FormulaEvaluator evaluator, int first, int count)
	{
		if (!check(evaluator, first, count, "tn"))
			return -1;
		double length = count == 2 ? evaluator.m_vals[first + 1].m_nNumber : 1;
		if (length < 0)
		{
			evaluator.m_val.setError((short) 3);
			return -1;
		}
		// Fractions are cut and the count is clipped to the text: LEFT("abcd", 2.7) gives "ab",
		// and LEFT("ab", 5) gives "ab".
		return (int) Math.min(length, evaluator.m_val.m_text.getLength());
	}

	// ROUND, ROUNDUP and ROUNDDOWN: the number in slot first rounded by mode to the digits given,
	// on the decimal digits the number shows.
	static void round(FormulaEvaluator evaluator, int first, int count, java.math.RoundingMode mode)
	{
		// The number is rounded from its shortest decimal text, so 2.675, stored slightly below
		// that value, still rounds to 2.68. Negative digits round left of the point, so ROUND(125,
		// -1) is 130.
		if (check(evaluator, first, count, "nn"))
			evaluator.m_val.setValue(new java.math.BigDecimal(Double.toString(evaluator.m_val.m_nNumber))
					.setScale((int) evaluator.m_vals[first + 1].m_nNumber, mode).doubleValue());
	}

	// The date of the serial number in slot first, as DATE makes them, for YEAR, MONTH and DAY;
	// null, with the error as the result, for a number that is no date.
	static core.RangeRef3d date(FormulaEvaluator evaluator, int first, int count)
	{
		if (!check(evaluator, first, count, "n"))
			return null;
		// A negative serial gives #NUM!. The fraction of the day is dropped before the date is
		// found.
		if (evaluator.m_val.m_nNumber < 0)
		{
			evaluator.m_val.setError((short) 6);
			return null;
		}
		core.RangeRef3d date = new core.RangeRef3d(Math.floor(evaluator.m_val.m_nNumber));
		date.numberToDateTime(0);
		return date;
	}

	// FIND (as it is) and SEARCH (in any case, with the wildcards of like): where the text in slot
	// first stands in the one after it, from the character given on, counted from 1; #VALUE! when
	// it does not.
	static void find(FormulaEvaluator evaluator, int first, int count, boolean search)
	{
		if (!check(evaluator, first, count, "ttn"))
			return;
		String pattern = evaluator.m_val.m_text.toString();
		String text = evaluator.m_vals[first + 1].m_text.toString();
		int start = count == 3 ? (int) evaluator.m_vals[first + 2].m_nNumber : 1;
		int found = -1;
		// start may be one past the end, where only an empty pattern is found.
		if (start >= 1 && start <= text.length() + 1)
		{
			if (!search)
				found = text.indexOf(pattern, start - 1);
			// SEARCH tries each start in turn. The * added to the pattern lets it match just a
			// prefix of the rest.
			for (int i = start - 1; search && found < 0 && i <= text.length(); i++)
				if (like(text.substring(i), pattern + "*"))
					found = i;
		}
		if (found < 0)
			evaluator.m_val.setError((short) 3);
		else
			evaluator.m_val.setValue(found + 1);
	}

	// ROW (row) and COLUMN: the number of the first row or column of the reference in slot first,
	// or of the cell calculated when none is given; in an array formula an array of the numbers of
	// all its rows or columns.
	static void position(FormulaEvaluator evaluator, int first, int count, boolean row)
	{
		StackValue result = evaluator.m_val = evaluator.m_vals[first];
		if (count == 0)
		{
			// In an array formula that is the cell of the array calculated, not its first one.
			int at = evaluator.isArrayFormula() ? (row ? evaluator.m_calcCell.m_iRow : evaluator.m_calcCell.m_iCol)
					: row ? evaluator.m_iRelativeRowOffset : evaluator.m_iRelativeColOffset;
			// Numbers count from 1, so the cell at row index 4 gives 5.
			result.setValue(at + 1);
			return;
		}
		Table table = Table.of(result);
		// A sheet reference is needed; an array gives #VALUE!.
		if (table == null || table.m_array != null)
		{
			if (!result.isError())
				result.setError((short) 3);
			return;
		}
		int start = row ? table.m_nRow1 : table.m_nCol1;
		// Outside an array formula only the first row or column counts, even for a larger area.
		int size = !evaluator.isArrayFormula() ? 1 : row ? table.m_nRows : table.m_nCols;
		if (size == 1)
		{
			result.setValue(start + 1);
			return;
		}
		ValueArray numbers = new ValueArray();
		numbers.setSize(row ? size : 1, row ? 1 : size);
		for (int i = 0; i < size; i++)
			numbers.getRow(row ? i : 0)[row ? 0 : i].setValue(start + i + 1);
		result.setEmpty();
		result.m_eType = StackValue.eRWArray;
		result.m_rwArray = numbers;
	}

	/**
	 * VLOOKUP (down) and HLOOKUP: the value in line index of the table, where its first column
	 * (row) holds the value looked up, equal or, when the table is sorted, the last one not above
	 * it; #N/A when none does.
	 */
	static void lookup(FormulaEvaluator evaluator, int first, int count, boolean down)
	{
		StackValue result = evaluator.m_val = evaluator.m_vals[first];
		Table table = Table.of(evaluator.m_vals[first + 1]);
		if (!check(evaluator, first, count, "v-nv"))
			return;
		StackValue sorted = evaluator.m_vals[first + 3];
		// A sorted flag that is not a logical gives its own error.
		if (count == 4 && !logical(evaluator, sorted))
		{
			result.setError(sorted.getError());
			return;
		}
		int index = (int) evaluator.m_vals[first + 2].m_nNumber;
		if (table == null)
			result.setError((short) 7);
		else if (index < 1)
			result.setError((short) 3);
		else if (index > (down ? table.m_nCols : table.m_nRows))
			result.setError((short) 4);
		else
		{
			// Three arguments or a true flag search a sorted line (type 1); FALSE searches for an
			// equal value.
			int found = table.find(result, 0, down, count == 3 || sorted.m_nNumber != 0.0 ? 1 : 0);
			if (found < 0)
				result.setError((short) 7);
			else
			{
				table.pick(result, down ? found : index - 1, down ? index - 1 : found);
				// A cell that is empty gives 0.
				if (result.checkValue(evaluator) && result.isEmpty())
					result.setZero();
			}
		}
	}

	// Whether text matches the pattern, in any case; in the pattern * stands for any characters,
	// ? for one, and ~ makes the character after it stand for itself.
	static boolean like(String text, String pattern)
	{
		return like(text.toUpperCase(), 0, pattern.toUpperCase(), 0);
	}

	private static boolean like(String text, int t, String pattern, int p)
	{
		for (; p < pattern.length(); p++, t++)
		{
			char c = pattern.charAt(p);
			if (c == '*')
			{
				// A * tries every split of the rest of the text, the empty split first.
				for (int rest = t; rest <= text.length(); rest++)
					if (like(text, rest, pattern, p + 1))
						return true;
				return false;
			}
			// A ~ at the very end of the pattern stands for itself.
			if (c == '~' && p + 1 < pattern.length())
				c = pattern.charAt(++p);
			else if (c == '?' && t < text.length())
				continue;
			// A ? with no character left falls through to here and fails.
			if (t >= text.length() || text.charAt(t) != c)
				return false;
		}
		// The whole text must be used up, so "ab" does not match the pattern "a".
		return t == text.length();
	}

	// Orders a against b for the lookups: numbers before texts in any case before logicals.
	private static int compare(NumericValue a, NumericValue b)
	{
		if (a.m_eType != b.m_eType)
			return a.m_eType - b.m_eType;
		if (a.isText())
			return a.m_text.toString().compareToIgnoreCase(b.m_text.toString());
		return Double.compare(a.m_nNumber, b.m_nNumber);
	}

	// The number of cells that a cell, an area, a region or an array stands for; 1 for a value.
	private static int cellCount(StackValue value)
	{
		if (value.isROArray() || value.isRWArray())
		{
			ValueArray array = value.isROArray() ? value.m_roArray : value.m_rwArray;
			return array.getRowCount() * array.getColCount();
		}
		CellRect region = new CellRect();
		// Two sheets of A1:B3 give 2 * 3 * 2 = 12 cells.
		if (value.isArea3d())
			return (value.m_nSheet2 - value.m_nSheet1 + 1) * (value.m_nRow2 - value.m_nRow1 + 1) * (value.m_nCol2 - value.m_nCol1 + 1);
		// A plain value that is not a region counts as one cell.
		if (!value.getRegion(region))
			return 1;
		int count = 0;
		for (int i = 0; i < region.getAreaCount(); i++)
			count += region.getArea(i).getNrRows() * region.getArea(i).getNrCols();
		return count;
	}

	/**
	 * The values of an area of one sheet or of an array, as the lookup functions read them. Cells
	 * that were never filled read as empty.
	 */
	private static final class Table
	{
		private Worksheet m_sheet;
		private ValueArray m_array;
		private int m_nRow1;
		private int m_nCol1;
		int m_nRows;
		int m_nCols;

		// The table of value, or null when value is neither an area of one sheet nor an array.
		static Table of(StackValue value)
		{
			Table table = new Table();
			if (value.isROArray() || value.isRWArray())
			{
				table.m_array = value.isROArray() ? value.m_roArray : value.m_rwArray;
				table.m_nRows = table.m_array.getRowCount();
				table.m_nCols = table.m_array.getColCount();
				return table;
			}
			CellRect region = new CellRect();
			// A 3d area counts only when it spans one sheet. A region of several areas gives null.
			if (value.isArea3d() && value.m_nSheet1 == value.m_nSheet2)
			{
				region.m_sheet = value.m_book.getSheetImpl(value.m_nSheet1);
				region.add(new CellRange(value.m_nRow1, value.m_nCol1, value.m_nRow2, value.m_nCol2));
			}
			else if (!value.getRegion(region) || region.getAreaCount() != 1)
				return null;
			CellRange area = region.getArea(0);
			table.m_sheet = region.m_sheet;
			table.m_nRow1 = area.getRow1();
			table.m_nCol1 = area.getCol1();
			table.m_nRows = area.getNrRows();
			table.m_nCols = area.getNrCols();
			return table;
		}

		NumericValue get(int row, int col)
		{
			if (m_array != null)
				return m_array.getRow(row)[col];
			Cell cell = m_sheet.getCell(m_nRow1 + row, m_nCol1 + col);
			// A cell that was never filled reads as EMPTY.
			return cell != null ? cell : EMPTY;
		}

		/**
		 * The position along line, a column when down and a row otherwise, of value: with type 0
		 * the first one equal to it (texts with the wildcards of like), with 1 in a line sorted up
		 * the last one not above it, with -1 in a line sorted down the last one not below it; -1
		 * when there is none. A search stops at the last row that holds cells.
		 */
		int find(NumericValue value, int line, boolean down, int type)
		{
			// Only a search down a sheet area stops at the sheet's last row; a search across reads
			// all columns.
			int count = !down ? m_nCols : m_array != null ? m_nRows : Math.min(m_nRows, m_sheet.getRow2() - m_nRow1 + 1);
			int found = -1;
			for (int i = 0; i < count; i++)
			{
				NumericValue item = down ? get(i, line) : get(line, i);
				// An exact search also needs equal types, so 1 never finds TRUE.
				if (type == 0)
				{
					if (value.isText() ? item.isText() && like(item.m_text.toString(), value.m_text.toString())
							: item.m_eType == value.m_eType && item.m_nNumber == value.m_nNumber)
						return i;
				}
				else if (item.m_eType == value.m_eType)
				{
					// In a sorted search, only items of the value's type take part. The first item
					// beyond the value ends the search, as the line is taken to be sorted.
					int order = compare(item, value) * type;
					if (order > 0)
						break;
					found = i;
				}
			}
			return found;
		}

		// Makes result the cell at row, col of the table: a reference into a sheet, a value of an array.
		void pick(StackValue result, int row, int col)
		{
			pick(result, row, col, row, col);
		}

		// Makes result the rows and columns row1 to row2, col1 to col2 of the table.
		void pick(StackValue result, int row1, int col1, int row2, int col2)
		{
			if (m_array == null)
			{
				if (row1 == row2 && col1 == col2)
					result.setCell(m_sheet, m_nRow1 + row1, m_nCol1 + col1);
				else
					result.setRange(m_sheet, m_nRow1 + row1, m_nCol1 + col1, m_nRow1 + row2, m_nCol1 + col2);
			}
			else if (row1 == row2 && col1 == col2)
				result.copy(m_array.getRow(row1)[col1]);
			else
			{
				ValueArray part = new ValueArray();
				// A part of an array goes into a new array; the table's own array is only read.
				part.setSize(row2 - row1 + 1, col2 - col1 + 1);
				for (int r = row1; r <= row2; r++)
					for (int c = col1; c <= col2; c++)
						part.getRow(r - row1)[c - col1].copy(m_array.getRow(r)[c]);
				result.setEmpty();
				result.m_eType = StackValue.eRWArray;
				result.m_rwArray = part;
			}
		}
	}

	// AND (all) and OR of the logicals and numbers; texts in cells do not count, a text given as
	// it is must read as a logical. #VALUE! when there is nothing to go by.
	private static final class Logicals extends RangeAggregator
	{
		private final boolean m_bAll;
		private boolean m_bAny;
		private boolean m_bResult;
		private short m_nError;

		Logicals(boolean all)
		{
			m_bAll = all;
		}

		@Override
		public void init()
		{
			m_bAny = false;
			m_bResult = m_bAll;
			m_nError = 0;
		}

		@Override
		public void enumerate(LocaleSettings group, NumericValue value)
		{
			// From areas, only numbers and logicals count; texts and empty cells are passed over.
			if (value.isNumber() || value.isLogical())
				add(value.m_nNumber != 0.0);
		}

		@Override
		public void enumerate(FormulaEvaluator evaluator, StackValue value)
		{
			// An empty argument given as it is gets passed over.
			if (value.isEmpty())
				return;
			if (logical(evaluator, value))
				add(value.m_nNumber != 0.0);
			else
				m_nError = value.getError();
		}

		private void add(boolean value)
		{
			m_bAny = true;
			m_bResult = m_bAll ? m_bResult && value : m_bResult || value;
		}

		@Override
		public void finish(StackValue result)
		{
			// Any error wins over the result, and the last error seen is the one kept.
			if (m_nError != 0 || !m_bAny)
				result.setError(m_nError != 0 ? m_nError : 3);
			else
				result.setValue(m_bResult);
		}
	}

	// The standard deviation or the variance of the numbers, of a sample or of the whole
	// population; #DIV/0! without enough numbers.
	private static final class Spread extends NumberAggregator
	{
		private final boolean m_bDeviation;
		private final boolean m_bPopulation;
		private int m_nCount;
		private double m_nMean;
		private double m_nSquares;

		Spread(boolean deviation)
		{
			this(deviation, false);
		}

		Spread(boolean deviation, boolean population)
		{
			m_bDeviation = deviation;
			m_bPopulation = population;
		}

		@Override
		public void init()
		{
			m_nCount = 0;
			m_nMean = 0.0;
			m_nSquares = 0.0;
		}

		@Override
		public void enumerate(double number)
		{
			// The mean and the sum of the squared distances from it, as each number comes.
			m_nCount++;
			// The mean and squares are updated one number at a time: 2 then 4 give mean 3 and
			// squares 2, so VAR is 2 and VARP is 1.
			double distance = number - m_nMean;
			m_nMean += distance / m_nCount;
			m_nSquares += distance * (number - m_nMean);
		}

		@Override
		public void finish(StackValue result)
		{
			// A sample needs at least two numbers, a population at least one.
			int divisor = m_bPopulation ? m_nCount : m_nCount - 1;
			if (divisor <= 0)
				result.setError((short) 2);
			else
				result.setValue(m_bDeviation ? Math.sqrt(m_nSquares / divisor) : m_nSquares / divisor);
		}
	}

	// Multiplies the numbers; 0 when there is none.
	private static final class Product extends NumberAggregator
	{
		private double m_nProduct;
		private boolean m_bAny;

		@Override
		public void init()
		{
			m_nProduct = 1.0;
			m_bAny = false;
		}

		@Override
		public void enumerate(double number)
		{
			m_nProduct *= number;
			m_bAny = true;
		}

		@Override
		public void finish(StackValue result)
		{
			result.setValue(m_bAny ? m_nProduct : 0.0);
		}
	}

	// The median of the numbers (#NUM! when there is none), or the mode: the number that comes
	// most often, the first of them when several do (#N/A when none comes twice).
	private static final class Numbers extends NumberAggregator
	{
		private final boolean m_bMode;
		private double[] m_numbers = new double[16];
		private int m_nCount;

		Numbers(boolean mode)
		{
			m_bMode = mode;
		}

		@Override
		public void init()
		{
			m_nCount = 0;
		}

		@Override
		public void enumerate(double number)
		{
			// The store doubles when full: 16, 32, 64 and so on.
			if (m_nCount == m_numbers.length)
				m_numbers = java.util.Arrays.copyOf(m_numbers, m_nCount * 2);
			m_numbers[m_nCount++] = number;
		}

		@Override
		public void finish(StackValue result)
		{
			if (m_bMode)
			{
				double mode = 0.0;
				int most = 1;
				for (int i = 0; i < m_nCount; i++)
				{
					// Each number counts itself and its later copies. Only a strictly higher count
					// replaces the mode, so the first of several equally frequent numbers wins.
					int times = 0;
					for (int j = i; j < m_nCount; j++)
						if (m_numbers[j] == m_numbers[i])
							times++;
					if (times > most)
					{
						most = times;
						mode = m_numbers[i];
					}
				}
				if (most > 1)
					result.setValue(mode);
				else
					result.setError((short) 7);
			}
			else if (m_nCount == 0)
				result.setError((short) 6);
			else
			{
				double[] sorted = java.util.Arrays.copyOf(m_numbers, m_nCount);
				java.util.Arrays.sort(sorted);
				// For 4 numbers this averages indices 1 and 2; for 3, both indices are 1.
				result.setValue((sorted[(m_nCount - 1) / 2] + sorted[m_nCount / 2]) / 2);
			}
		}
	}

	// Joins the values into one text, each as the locale writes it.
	private static final class Concatenation extends RangeAggregator
	{
		private final StringBuilder m_text = new StringBuilder();

		@Override
		public void init()
		{
			m_text.setLength(0);
		}

		@Override
		public void enumerate(LocaleSettings group, NumericValue value)
		{
			core.TextRun text = new core.TextRun();
			value.appendValue(text, group, group.getBasicLocaleInfo());
			m_text.append(text);
		}

		@Override
		public void enumerate(FormulaEvaluator evaluator, StackValue value)
		{
			// A given argument that fails as text adds nothing.
			if (value.checkText(evaluator))
				m_text.append(value.m_text);
		}

		@Override
		public void finish(StackValue result)
		{
			result.setText(m_text.toString());
		}
	}

	/**
	 * The criterion of COUNTIF, which counts the values that meet it: a number, a logical, an
	 * error, or a text with an operator (= when none, <>, <, <=, >, >=) before a number or a text
	 * that may hold the wildcards of like.
	 */
	private static final class Criterion extends RangeAggregator
	{
		/**
		 * Two-letter operators come first so that "<=" is not read as "<" followed by "=".
		 */
		private static final String[] OPERATORS = { "<=", ">=", "<>", "<", ">", "=" };
		private String m_sOperator;
		private final NumericValue m_value = new NumericValue();
		private int m_nCount;
		// How many values were enumerated.
		int m_nSeen;

		void set(FormulaEvaluator evaluator, StackValue criterion)
		{
			m_sOperator = "=";
			m_value.copy(criterion);
			// An empty criterion asks for zeros.
			if (criterion.isEmpty())
				m_value.setValue(0.0);
			if (!criterion.isText())
				return;
			String text = criterion.m_text.toString();
			for (String operator : OPERATORS)
				if (text.startsWith(operator))
				{
					m_sOperator = operator;
					text = text.substring(operator.length());
					break;
				}
			// The rest becomes a number where it reads as one, otherwise a text: ">5" compares
			// with 5, and ">abc" with "abc".
			if (!m_value.stringToNumber(criterion.m_group, text, null) || m_value.isError())
				m_value.setText(text);
		}

		boolean matches(NumericValue value)
		{
			boolean equal = m_sOperator.equals("=");
			if (equal || m_sOperator.equals("<>"))
			{
				// An empty text asks for empty values.
				boolean same = m_value.isText() ? value.isText() && like(value.m_text.toString(), m_value.m_text.toString())
						|| value.isEmpty() && m_value.m_text.getLength() == 0
						: value.m_eType == m_value.m_eType && value.m_nNumber == m_value.m_nNumber;
				// <> matches exactly what = does not, empty values included.
				return same == equal;
			}
			// Ordering operators need the same type, so ">5" never matches a text.
			if (value.m_eType != m_value.m_eType)
				return false;
			int order = compare(value, m_value);
			switch (m_sOperator)
			{
			case "<":
				return order < 0;
			case "<=":
				return order <= 0;
			case ">":
				return order > 0;
			default:
				return order >= 0;
			}
		}

		@Override
		public void init()
		{
			m_nCount = 0;
			// m_nSeen lets COUNTIF add the cells that were never enumerated.
			m_nSeen = 0;
		}

		@Override
		public void enumerate(LocaleSettings group, NumericValue value)
		{
			m_nSeen++;
			if (matches(value))
				m_nCount++;
		}

		@Override
		public void enumerate(FormulaEvaluator evaluator, StackValue value)
		{
			enumerate(value.m_group, value);
		}

		@Override
		public void finish(StackValue result)
		{
			result.setValue(m_nCount);
		}
	}

	// Takes the one value that DGET finds: #VALUE! when there is none, #NUM! when there are more.
	private static final class Single extends RangeAggregator
	{
		private final NumericValue m_value = new NumericValue();
		private int m_nCount;

		@Override
		public void init()
		{
			m_nCount = 0;
		}

		@Override
		public void enumerate(LocaleSettings group, NumericValue value)
		{
			m_value.copy(value);
			m_nCount++;
		}

		@Override
		public void enumerate(FormulaEvaluator evaluator, StackValue value)
		{
			enumerate(value.m_group, value);
		}

		@Override
		public void finish(StackValue result)
		{
			if (m_nCount == 1)
				result.copy(m_value);
			else
				result.setError((short) (m_nCount == 0 ? 3 : 6));
		}
	}

	/**
	 * The database functions: DSUM(database, field, criteria) and the others collect the values in
	 * the field (a column, by its number or by the text of its header) of the records of the
	 * database that the criteria pick, as an advanced filter picks them, with computed criteria.
	 */
	private static final class Database extends DatabaseFilter
	{
		private final FormulaEvaluator m_evaluator;
		private final Object m_aggregator;
		private final int m_nColumn;
		private final StackValue m_result;

		private Database(FormulaEvaluator evaluator, Object aggregator, int column, StackValue result)
		{
			m_evaluator = evaluator;
			m_aggregator = aggregator;
			m_nColumn = column;
			m_result = result;
		}

		static void run(FormulaEvaluator evaluator, int first, Object aggregator)
		{
			StackValue result = evaluator.m_val = evaluator.m_vals[first];
			CellRect database = new CellRect();
			CellRect criteria = new CellRect();
			StackValue field = evaluator.m_vals[first + 1];
			// Only the field is made a value. The database and the criteria must stay references
			// with one area each.
			if (!check(evaluator, first, 3, "-v-"))
				return;
			if (!evaluator.m_vals[first].getRegion(database) || database.getAreaCount() != 1
					|| !evaluator.m_vals[first + 2].getRegion(criteria) || criteria.getAreaCount() != 1)
			{
				result.setError((short) 3);
				return;
			}
			CellRange area = database.getArea(0);
			// A field number counts from the database's first column, so 2 over an area starting
			// at column 3 picks column 4.
			int column = -1;
			if (field.isText())
				column = match(field.m_text, database.m_sheet, area);
			else if (field.checkNumber(evaluator) && field.m_nNumber >= 1 && field.m_nNumber <= area.getNrCols())
				column = area.getCol1() + (int) field.m_nNumber - 1;
			if (column < 0)
			{
				result.setError((short) 3);
				return;
			}
			Database filter = new Database(evaluator, aggregator, column, result);
			filter.getDatabaseRegion().copy(database);
			filter.getCriteriaRegion().copy(criteria);
			// The aggregator is reset before the filter runs.
			if (aggregator instanceof RangeAggregator)
				((RangeAggregator) aggregator).init();
			else
				((NumberAggregator) aggregator).init();
			try
			{
				filter.getFilterProducer().extract(filter, filter.getFilterInfo(true, false));
			}
			catch (CellException e)
			{
				// A filter that fails gives #VALUE!.
				result.setError((short) 3);
			}
		}

		@Override
		public void done(int num, int[] rows)
		{
			Worksheet sheet = getDatabaseRegion().m_sheet;
			for (int i = 0; i < num; i++)
			{
				Cell cell = sheet.getCell(rows[i], m_nColumn);
				// A record with no cell in the field reads as empty, and number aggregators see
				// numbers only.
				NumericValue value = cell != null ? cell : EMPTY;
				if (m_aggregator instanceof RangeAggregator)
					((RangeAggregator) m_aggregator).enumerate(sheet.m_book.getGroup(), value);
				else if (value.isNumber())
					((NumberAggregator) m_aggregator).enumerate(value.m_nNumber);
			}
			m_evaluator.m_val = m_result;
			if (m_aggregator instanceof RangeAggregator)
				((RangeAggregator) m_aggregator).finish(m_result);
			else
				((NumberAggregator) m_aggregator).finish(m_result);
		}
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

	// Adds up the numbers, or their squares; for the average divides by how many there were.
	private static final class Summer extends NumberAggregator
	{
		private final boolean m_bAverage;
		private final boolean m_bSquares;
		private double m_nSum;
		private int m_nCount;

		Summer(boolean average)
		{
			this(average, false);
		}

		Summer(boolean average, boolean squares)
		{
			m_bAverage = average;
			m_bSquares = squares;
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
			m_nSum += m_bSquares ? number * number : number;
			m_nCount++;
		}

		@Override
		public void finish(StackValue result)
		{
			// A SUM of nothing is 0, and an AVERAGE of nothing gives #DIV/0!.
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
			// The first number is always taken. After that, (number - value) * direction > 0 keeps
			// the larger for 1 and the smaller for -1: with -1, 3 after 5 gives (-2)(-1) = 2, so 3
			// is kept.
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
