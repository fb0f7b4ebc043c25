/*
 * Reads format codes, such as #,##0.00;[Red](#,##0.00), into sections of tokens and uses them to
 * write cell values as text into a JustifiedRun. split cuts a code at its semicolons into at most
 * four sections and tokenizes each one, finish then gives each token its role, and typeOf takes
 * the kind of the format from the first section. format picks a section by the sign of the value
 * or by its conditions, then writes date parts through RangeRef3d, General text through
 * generalText, or digit placeholders filled from digits and fillRight. A built-in format keeps its
 * index, and sections rebuilds its code for the locale passed on each call, so m_code and
 * m_sections follow the locale most recently used. parse and unparse swap the locale's decimal and
 * thousands separators for the '.' and ',' that codes hold in files, and back.
 */
package core;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;

public class ValueFormat
{
	/** The codes of the built-in formats by index, null where the index has none; "$" and m/d/yyyy stand for the locale's. */
	private static final String[] BUILT_IN = {
		"General", "0", "0.00", "#,##0", "#,##0.00",
		"\"$\"#,##0_);(\"$\"#,##0)", "\"$\"#,##0_);[Red](\"$\"#,##0)",
		"\"$\"#,##0.00_);(\"$\"#,##0.00)", "\"$\"#,##0.00_);[Red](\"$\"#,##0.00)",
		"0%", "0.00%", "0.00E+00", "# ?/?", "# ??/??",
		"m/d/yyyy", "d-mmm-yy", "d-mmm", "mmm-yy", "h:mm AM/PM", "h:mm:ss AM/PM", "h:mm", "h:mm:ss", "m/d/yyyy h:mm",
		null, null, null, null, null, null, null, null, null, null, null, null, null, null,
		"#,##0_);(#,##0)", "#,##0_);[Red](#,##0)", "#,##0.00_);(#,##0.00)", "#,##0.00_);[Red](#,##0.00)",
		"_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)", "_(\"$\"* #,##0_);_(\"$\"* (#,##0);_(\"$\"* \"-\"_);_(@_)",
		"_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)", "_(\"$\"* #,##0.00_);_(\"$\"* (#,##0.00);_(\"$\"* \"-\"??_);_(@_)",
		"mm:ss", "[h]:mm:ss", "mm:ss.0", "##0.0E+0", "@"
	};

	/** The colours a format may name, at their palette indices from 8 on. */
	private static final String[] COLORS = { "black", "white", "red", "green", "blue", "yellow", "magenta", "cyan" };

	/**
	 * The date kinds are YEAR and every kind after it; finish relies on that order, testing kind <
	 * YEAR to skip other tokens and kind >= YEAR to mark a date section.
	 */
	private static final int LIT = 0, SPACE = 1, FILL = 2, TEXT = 3, GENERAL = 4, DIGIT = 5, POINT = 6, EXP = 7, SLASH = 8,
			DENOMINATOR = 9, YEAR = 10, MONTH = 11, DAY = 12, HOUR = 13, MINUTE = 14, SECOND = 15, SUBSECOND = 16, AMPM = 17,
			ELAPSED_H = 18, ELAPSED_M = 19, ELAPSED_S = 20;

	/** What a digit placeholder stands for. */
	private static final int INTEGER = 0, DECIMAL = 1, EXPONENT = 2, NUMERATOR = 3, DENOMINATOR_DIGIT = 4;

	/** One part of a section: literal text, a placeholder or a date part. */
	private static class Token
	{
		final int kind;
		/** The placeholder character, or the character of a space or fill. */
		char c;
		/**
		 * The literal text, the two characters of E+ or E-, the AM/PM or A/P text, or the digits
		 * of a fixed denominator.
		 */
		String text;
		/** The count of letters of a date part, the digits of a fixed denominator, or the role of a digit placeholder. */
		int n;

		Token(int kind, char c, String text, int n)
		{
			this.kind = kind;
			this.c = c;
			this.text = text;
			this.n = n;
		}
	}

	/** One of the sections, separated by semicolons, of a format code. */
	private static class Section
	{
		final ArrayList<Token> tokens = new ArrayList<>();
		/**
		 * A palette index set from a bracketed colour, or -1 when the section names none.
		 */
		int color = -1;
		/** The condition, as [>=100]: its operator, or null, and its value. */
		String condOp;
		double condValue;
		/**
		 * Counts the % signs; each one multiplies the value by 100 before its digits are taken.
		 */
		int percent;
		/**
		 * Counts the commas that end a run of placeholders; each one divides the value by 1000, so
		 * 0.0,, shows 2500000 as 2.5.
		 */
		int scale;
		boolean grouping;
		/**
		 * split and finish set these flags; typeOf reads them in a fixed order to pick the kind.
		 */
		boolean date, number, general, text, exponent, fraction, ampm, currency;
		/** The digits of the fraction of a second that the section shows. */
		int subsecond;

		boolean hasDateParts()
		{
			for (Token t : tokens)
				if (t.kind == YEAR || t.kind == MONTH || t.kind == DAY)
					return true;
			return false;
		}

		boolean matches(double v)
		{
			// Called only when condOp is set; "=" and any other operator fall to the equality
			// test.
			switch (condOp)
			{
				case "<":
					return v < condValue;
				case "<=":
					return v <= condValue;
				case ">":
					return v > condValue;
				case ">=":
					return v >= condValue;
				case "<>":
					return v != condValue;
				default:
					return v == condValue;
			}
		}
	}

	/** The digits that a number section shows of a value, and the value they stand for. */
	private static class Digits
	{
		/**
		 * An integer part of zero is kept empty, so the placeholders alone decide whether a 0
		 * shows.
		 */
		String integer = "";
		String decimal = "";
		int exponent;
		long numerator, denominator;
		double value;
	}

	/** The built-in index this format was made from, or -1 once a code has been parsed into it. */
	private int m_nIndex = -1;
	/** Whether the format is a built-in index that holds no format of its own. */
	private boolean m_bHidden;
	/** The code of the format as files write it, and its sections. */
	private String m_code = "General";
	/**
	 * A new format is General until a constructor, parse or sections changes it.
	 */
	private Section[] m_sections = split("General", null);
	private short m_eType;

	public ValueFormat()
	{
	}

	/** The built-in format with this index; custom marks a format the book defines itself. */
	public ValueFormat(int index, boolean custom)
	{
		m_nIndex = index;
		// An index with no code is hidden unless the book defines it, and it formats as General;
		// index 23, for example, maps to null.
		m_bHidden = !custom && (index >= BUILT_IN.length || BUILT_IN[index] == null);
		setCode(index < BUILT_IN.length && BUILT_IN[index] != null ? BUILT_IN[index] : "General");
	}

	/**
	 * Reads a format code such as #,##0.00; errorPos, when given, receives where reading stopped.
	 */
	public void parse(LocaleSettings group, TextRun text, int[] errorPos, LocaleInfo localeInfo)
	{
		// A ReferenceBuffer is read from its current position, other text from its start.
		int start = text instanceof ReferenceBuffer ? ((ReferenceBuffer) text).m_nNext : 0;
		// convert maps each character to exactly one character, so a position in code is also a
		// position in the text.
		String code = convert(new String(text.m_chars, start, text.m_nLength - start), localeInfo, true);
		int[] error = { -1 };
		Section[] sections = split(code, error);
		if (errorPos != null)
			errorPos[0] = start + (error[0] >= 0 ? error[0] : code.length());
		// A code that fails to read leaves the previous code and sections in place.
		if (error[0] >= 0)
			return;
		m_nIndex = -1;
		m_bHidden = false;
		m_code = code;
		m_sections = sections;
		m_eType = typeOf(sections[0]);
	}

	/** Rounds the number of value to the precision that this format shows. */
	public void setPrecisionAsDisplayed(LocaleSettings group, NumericValue value)
	{
		if (!value.isNumber())
			return;
		Section[] sections = sections(group);
		boolean[] negative = new boolean[1];
		Section s = choose(sections, value.m_nNumber, negative);
		if (s == null || !s.number)
			return;
		// Takes the digits as formatNumber would: with 0.00% and 0.12345, the factor is 100,
		// digits rounds 12.345 to 12.35, and the value becomes 0.1235.
		double factor = Math.pow(100, s.percent) / Math.pow(1000, s.scale);
		Digits d = digits(s, Math.abs(value.m_nNumber) * factor);
		// The rounding works on the absolute value; copySign restores the sign afterwards.
		value.m_nNumber = Math.copySign(d.value / factor, value.m_nNumber);
	}

	/** Appends the format code, as written in a file, to text. */
	public void unparse(LocaleSettings group, LocaleInfo localeInfo, TextRun text)
	{
		// Refreshes a built-in code for the locale of group before it is written.
		sections(group);
		text.append(convert(m_code, localeInfo, false));
	}

	/** The kind of the format: 0 general, 1 number, 2 currency, 3 date, 4 time, 5 percent, 6 fraction, 7 scientific, 8 text. */
	public short getType()
	{
		return m_eType;
	}

	public boolean isDateOrTime()
	{
		return m_eType == 3 || m_eType == 4;
	}

	public boolean isTime()
	{
		return m_eType == 4;
	}

	/** Writes value, formatted, into text; true when that gives any text. */
	public boolean format(LocaleSettings group, NumericValue value, JustifiedRun text)
	{
		text.resetFormat();
		Section[] sections = sections(group);
		LocaleInfo info = group.getBasicLocaleInfo();
		// Type 1 holds a number and type 2 holds text; types 3 and 4 write themselves, and any
		// other type writes nothing.
		switch (value.m_eType)
		{
			case 1:
			{
				boolean[] negative = new boolean[1];
				Section s = choose(sections, value.m_nNumber, negative);
				if (s != null)
					formatNumber(s, value.m_nNumber, negative[0], info, text);
				break;
			}
			case 2:
			{
				Section s = null;
				// A text value takes the first section that holds @, then the fourth section, and
				// is written as it is when neither exists.
				for (Section section : sections)
					if (section.text && s == null)
						s = section;
				if (s == null && sections.length >= 4)
					s = sections[3];
				if (s == null)
					text.append(value.m_text);
				else
				{
					applyColor(s, text);
					for (Token t : s.tokens)
						emit(t, text, value.m_text.toString());
				}
				break;
			}
			case 3:
			case 4:
				value.appendValue(text, group, info);
				break;
		}
		return text.getLength() != 0;
	}

	/** Whether the format is one that the lists of formats do not show. */
	public boolean isHidden()
	{
		return m_bHidden;
	}

	@Override
	public boolean equals(Object other)
	{
		// Equality and the hash follow only the code, so a parsed code and a built-in one that
		// resolve to the same text are equal.
		return other instanceof ValueFormat && ((ValueFormat) other).m_code.equals(m_code);
	}

	@Override
	public int hashCode()
	{
		return m_code.hashCode();
	}

	/** The General text of v in at most width characters besides its sign, or null when it does not fit. */
	static String generalText(double v, int width, char decimalSeparator)
	{
		// Tries plain notation first and falls back to scientific. With width 11, 1234.5678 gives
		// "1234.5678"; 0.0000123 has exp -5 and gives "1.23E-05".
		double a = Math.abs(v);
		String sign = v < 0 ? "-" : "";
		if (a == 0)
			return "0";
		BigDecimal bd = round15(a);
		// The power of ten of the first significant digit: 3 for 1234.5678, -5 for 0.0000123.
		int exp = bd.precision() - bd.scale() - 1;
		if (exp > -5 && exp < width)
		{
			// Leaves room for the integer digits, exp + 1 of them (at least 1), and for the point.
			int decimals = Math.max(0, width - Math.max(exp, 0) - 2);
			BigDecimal fixed = bd.setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros();
			String s = fixed.toPlainString();
			// A value that rounds to zero, or one whose rounding carries a digit past the width,
			// goes on to scientific notation.
			if (fixed.signum() != 0 && s.length() <= width)
				return sign + s.replace('.', decimalSeparator);
		}
		// The exponent takes two digits, or three from 100 on; its sign and the E fill the other
		// two places of the width.
		int expDigits = Math.abs(exp) >= 100 ? 3 : 2;
		int mantissaWidth = width - 2 - expDigits;
		if (mantissaWidth < 1)
			return null;
		// With width 11 and a two-digit exponent the mantissa keeps 5 decimals, so
		// 1.23456789012345E20 becomes "1.23457E+20".
		BigDecimal mantissa = bd.movePointLeft(exp).setScale(Math.max(0, mantissaWidth - 2), RoundingMode.HALF_UP);
		// Rounding can carry the mantissa up to 10, as for 9.999999E20; the exponent then grows by
		// one and the mantissa is rounded again, giving "1E+21".
		if (mantissa.compareTo(BigDecimal.TEN) >= 0)
		{
			exp++;
			mantissa = bd.movePointLeft(exp).setScale(Math.max(0, mantissaWidth - 2), RoundingMode.HALF_UP);
		}
		String m = mantissa.stripTrailingZeros().toPlainString().replace('.', decimalSeparator);
		String e = String.valueOf(Math.abs(exp));
		while (e.length() < 2)
			e = "0" + e;
		return sign + m + (exp < 0 ? "E-" : "E+") + e;
	}

	/** The value rounded to the 15 significant digits that a number holds. */
	private static BigDecimal round15(double a)
	{
		// Double.toString gives the shortest decimal that reads back as the same double; 15 digits
		// then turn 0.30000000000000004 into 0.300000000000000.
		return new BigDecimal(Double.toString(a)).round(new MathContext(15, RoundingMode.HALF_UP));
	}

	/** The sections to format with in the locale of group; the built-in formats follow its currency and date. */
	private Section[] sections(LocaleSettings group)
	{
		// Only a built-in index with a code of its own follows the locale; parsed and hidden
		// formats keep their sections.
		if (m_nIndex >= 0 && m_nIndex < BUILT_IN.length && BUILT_IN[m_nIndex] != null)
		{
			LocaleInfo info = group.getBasicLocaleInfo();
			// A separator other than '/' is escaped with a backslash so that split reads it as
			// literal text.
			String separator = info.m_ctDateSeparator == '/' ? "/" : "\\" + info.m_ctDateSeparator;
			// Date order 0 is month first, 1 day first and any other value year first; with order
			// 1 and '.' the date becomes dd\.mm\.yyyy.
			String date = info.m_eDateOrder == 0 ? "m/d/yyyy" : info.m_eDateOrder == 1 ? "dd/mm/yyyy" : "yyyy/mm/dd";
			String code = BUILT_IN[m_nIndex].replace("m/d/yyyy", date.replace("/", separator)).replace("\"$\"",
					"\"" + info.m_sCurrency + "\"");
			// Sections are rebuilt only when the locale yields a different code.
			if (!code.equals(m_code))
				setCode(code);
		}
		return m_sections;
	}

	private void setCode(String code)
	{
		m_code = code;
		m_sections = split(code, null);
		m_eType = typeOf(m_sections[0]);
	}

	/** Exchanges the locale's separators in code for those of files (toFile) or back, outside quotes and brackets. */
	private static String convert(String code, LocaleInfo info, boolean toFile)
	{
		// Both pairs are swapped in one pass, so with ',' as decimal and '.' as thousands,
		// #.##0,00 becomes #,##0.00 without the two interfering.
		char decimal = info.m_ctDecimalSeparator, thousands = info.m_ctThousandSeparator;
		char from1 = toFile ? decimal : '.', to1 = toFile ? '.' : decimal;
		char from2 = toFile ? thousands : ',', to2 = toFile ? ',' : thousands;
		StringBuilder sb = new StringBuilder(code.length());
		boolean quoted = false, bracket = false;
		for (int i = 0; i < code.length(); i++)
		{
			char c = code.charAt(i);
			// The character after \, _ or * is copied unchanged, as split reads it as literal
			// text, a space width or a fill.
			if (!quoted && !bracket && (c == '\\' || c == '_' || c == '*') && i + 1 < code.length())
			{
				sb.append(c).append(code.charAt(++i));
				continue;
			}
			if (c == '"' && !bracket)
				quoted = !quoted;
			else if (c == '[' && !quoted)
				bracket = true;
			else if (c == ']' && !quoted)
				bracket = false;
			else if (!quoted && !bracket)
				c = c == from1 ? to1 : c == from2 ? to2 : c;
			sb.append(c);
		}
		return sb.toString();
	}

	/** Reads the sections of code; error, when given, receives the position of a fault or stays -1. */
	private static Section[] split(String code, int[] error)
	{
		ArrayList<Section> sections = new ArrayList<>();
		Section s = new Section();
		int n = code.length();
		// Each case moves i past everything it has read, so the loop has no increment of its own.
		for (int i = 0; i < n;)
		{
			char c = code.charAt(i);
			int end;
			switch (c)
			{
				case ';':
					sections.add(s);
					s = new Section();
					i++;
					break;
				case '"':
					// Quoted text is one literal; a quote with no closing quote fails at its
					// position.
					end = code.indexOf('"', i + 1);
					if (end < 0)
						return fail(error, i);
					literal(s, code.substring(i + 1, end));
					i = end + 1;
					break;
				case '\\':
				case '_':
				case '*':
					// An escape, space or fill as the last character has nothing to act on and
					// fails.
					if (i + 1 >= n)
						return fail(error, i);
					char next = code.charAt(i + 1);
					if (c == '\\')
						literal(s, String.valueOf(next));
					else
						s.tokens.add(new Token(c == '_' ? SPACE : FILL, next, null, 0));
					i += 2;
					break;
				case '[':
					end = code.indexOf(']', i);
					if (end < 0 || !bracket(s, code.substring(i + 1, end)))
						return fail(error, i);
					i = end + 1;
					break;
				case '@':
					s.tokens.add(new Token(TEXT, c, null, 0));
					s.text = true;
					i++;
					break;
				case '0':
				case '#':
				case '?':
					s.tokens.add(new Token(DIGIT, c, null, 0));
					i++;
					break;
				case '%':
					s.percent++;
					literal(s, "%");
					i++;
					break;
				case ',':
					// A comma between placeholders, as in #,##0, turns on grouping; after
					// placeholders but not before one, it scales; elsewhere it is literal.
					if (last(s, DIGIT) && i + 1 < n && "0#?".indexOf(code.charAt(i + 1)) >= 0)
						s.grouping = true;
					else if (last(s, DIGIT))
						s.scale++;
					else
						literal(s, ",");
					i++;
					break;
				case '.':
					// A point after seconds followed by zeros shows fractions of a second;
					// mm:ss.00 gives a SUBSECOND of 2 digits, and the value is rounded to at most
					// 3 digits.
					if ((last(s, SECOND) || last(s, ELAPSED_S)) && i + 1 < n && code.charAt(i + 1) == '0')
					{
						for (end = i + 1; end < n && code.charAt(end) == '0'; end++)
							;
						s.subsecond = Math.max(s.subsecond, Math.min(3, end - i - 1));
						s.tokens.add(new Token(SUBSECOND, c, null, end - i - 1));
						i = end;
					}
					else
					{
						boolean point = false;
						// Only the first point ahead of any exponent or fraction bar is the
						// decimal point; a later one is literal.
						for (Token t : s.tokens)
							point |= t.kind == POINT || t.kind == EXP || t.kind == SLASH;
						if (point)
							literal(s, ".");
						else
							s.tokens.add(new Token(POINT, c, null, 0));
						i++;
					}
					break;
				case '/':
					// A slash right after a placeholder is a fraction bar, as in # ?/?; otherwise
					// it is literal, as in a date.
					if (last(s, DIGIT))
						s.tokens.add(new Token(SLASH, c, null, 0));
					else
						literal(s, "/");
					i++;
					break;
				case 'E':
				case 'e':
					if (i + 1 < n && (code.charAt(i + 1) == '+' || code.charAt(i + 1) == '-'))
					{
						s.tokens.add(new Token(EXP, c, code.substring(i, i + 2), 0));
						i += 2;
						break;
					}
					// An E without a sign is a letter like any other.
				default:
					// Digits 1 to 9 after a fraction bar give a fixed denominator, so # ?/8 always
					// shows eighths; 0 stays a placeholder.
					if (c >= '1' && c <= '9' && last(s, SLASH))
					{
						for (end = i; end < n && Character.isDigit(code.charAt(end)); end++)
							;
						s.tokens.add(new Token(DENOMINATOR, c, code.substring(i, end), Integer.parseInt(code.substring(i, end))));
						i = end;
					}
					else if (code.regionMatches(true, i, "General", 0, 7))
					{
						s.tokens.add(new Token(GENERAL, c, null, 0));
						s.general = true;
						i += 7;
					}
					else if (code.regionMatches(true, i, "AM/PM", 0, 5) || code.regionMatches(true, i, "A/P", 0, 3))
					{
						// The character after the A tells A/P (three characters) from AM/PM
						// (five).
						end = i + (code.charAt(i + 1) == '/' ? 3 : 5);
						s.tokens.add(new Token(AMPM, c, code.substring(i, end), 0));
						s.ampm = true;
						i = end;
					}
					else if ("yYmMdDhHsS".indexOf(c) >= 0)
					{
						char lower = Character.toLowerCase(c);
						// A run of one letter, in any case, is a single date part whose length is
						// its count; mmmm gives MONTH with n = 4, and finish tells minutes from
						// months later.
						for (end = i; end < n && Character.toLowerCase(code.charAt(end)) == lower; end++)
							;
						int kind = lower == 'y' ? YEAR : lower == 'm' ? MONTH : lower == 'd' ? DAY : lower == 'h' ? HOUR : SECOND;
						s.tokens.add(new Token(kind, c, null, end - i));
						i = end;
					}
					else
					{
						literal(s, String.valueOf(c));
						i++;
					}
			}
		}
		sections.add(s);
		// More than four sections fail at the end of the code.
		if (sections.size() > 4)
			return fail(error, n);
		for (Section section : sections)
			finish(section);
		return sections.toArray(new Section[0]);
	}

	/**
	 * Callers tell failure by the null return; parse reads error to learn where the fault lies.
	 */
	private static Section[] fail(int[] error, int pos)
	{
		if (error != null)
			error[0] = pos;
		return null;
	}

	private static boolean last(Section s, int kind)
	{
		return !s.tokens.isEmpty() && s.tokens.get(s.tokens.size() - 1).kind == kind;
	}

	private static void literal(Section s, String text)
	{
		// Any currency symbol in literal text marks the section as currency, which typeOf uses.
		for (int i = 0; i < text.length(); i++)
			s.currency |= Character.getType(text.charAt(i)) == Character.CURRENCY_SYMBOL;
		// Adjacent literal text joins one token, so "ab"\c becomes a single LIT of abc.
		if (last(s, LIT))
			s.tokens.get(s.tokens.size() - 1).text += text;
		else
			s.tokens.add(new Token(LIT, ' ', text, 0));
	}

	/** Reads what stands in brackets: a colour, a condition, a currency or an elapsed time; false when a condition is faulty. */
	private static boolean bracket(Section s, String content)
	{
		String lower = content.toLowerCase();
		for (int i = 0; i < COLORS.length; i++)
			if (lower.equals(COLORS[i]))
			{
				// The named colours take palette indices 8 to 15, in the order of COLORS.
				s.color = 8 + i;
				return true;
			}
		if (lower.startsWith("color") && lower.length() > 5 && lower.substring(5).chars().allMatch(Character::isDigit))
		{
			// ColorN takes index 7 + N, so Color1 is index 8, the same as black.
			s.color = 7 + Integer.parseInt(lower.substring(5));
			return true;
		}
		if (!lower.isEmpty() && "<>=".indexOf(lower.charAt(0)) >= 0)
		{
			// Two-character operators are tested first, so <= is not read as < followed by =.
			int opEnd = lower.startsWith("<=") || lower.startsWith(">=") || lower.startsWith("<>") ? 2 : 1;
			s.condOp = lower.substring(0, opEnd);
			try
			{
				// The rest must be a number; otherwise the bracket, and with it the whole code,
				// fails.
				s.condValue = Double.parseDouble(lower.substring(opEnd).trim());
			}
			catch (NumberFormatException e)
			{
				return false;
			}
			return true;
		}
		if (lower.startsWith("$"))
		{
			// The text between $ and the first dash is the symbol; anything after the dash is
			// ignored.
			int dash = content.indexOf('-');
			String symbol = content.substring(1, dash < 0 ? content.length() : dash);
			if (!symbol.isEmpty())
			{
				literal(s, symbol);
				s.currency = true;
			}
			return true;
		}
		// [h], [mm] or [ss] count elapsed time; n is the number of letters, the minimum width. Any
		// other bracket is accepted and ignored.
		if (!lower.isEmpty() && "hms".indexOf(lower.charAt(0)) >= 0 && lower.chars().allMatch(ch -> ch == lower.charAt(0)))
		{
			int kind = lower.charAt(0) == 'h' ? ELAPSED_H : lower.charAt(0) == 'm' ? ELAPSED_M : ELAPSED_S;
			s.tokens.add(new Token(kind, lower.charAt(0), null, lower.length()));
		}
		return true;
	}

	/** Tells minutes from months, gives each digit placeholder its role and decides what the section is. */
	private static void finish(Section s)
	{
		ArrayList<Token> tokens = s.tokens;
		for (int i = 0; i < tokens.size(); i++)
		{
			Token t = tokens.get(i);
			// An m or mm is a minute when the nearest date part before it is an hour, or the
			// nearest one after it is a second, skipping literals and placeholders; h:mm and mm:ss
			// give minutes, d-mm-yy keeps a month.
			if (t.kind != MONTH || t.n > 2)
				continue;
			int before = i - 1, after = i + 1;
			while (before >= 0 && tokens.get(before).kind < YEAR)
				before--;
			while (after < tokens.size() && tokens.get(after).kind < YEAR)
				after++;
			if (before >= 0 && (tokens.get(before).kind == HOUR || tokens.get(before).kind == ELAPSED_H)
					|| after < tokens.size() && (tokens.get(after).kind == SECOND || tokens.get(after).kind == ELAPSED_S))
				tokens.set(i, new Token(MINUTE, t.c, null, t.n));
		}
		for (Token t : tokens)
			s.date |= t.kind >= YEAR;
		int slash = -1;
		for (int i = 0; i < tokens.size(); i++)
		{
			// Placeholders in a section with date parts do not make it a number section.
			s.number |= tokens.get(i).kind == DIGIT && !s.date;
			if (tokens.get(i).kind == SLASH)
				slash = i;
		}
		if (!s.number)
			return;
		int numerator = slash;
		// The numerator is the run of placeholders right before the bar. For # ?/? the tokens are
		// #, space, ?, /, ?, so # is INTEGER, the first ? NUMERATOR and the last ?
		// DENOMINATOR_DIGIT.
		while (slash >= 0 && numerator > 0 && tokens.get(numerator - 1).kind == DIGIT)
			numerator--;
		int role = INTEGER;
		for (int i = 0; i < tokens.size(); i++)
		{
			Token t = tokens.get(i);
			// With a fraction bar a point does not start decimals, so every placeholder keeps its
			// fraction role.
			if (t.kind == POINT && slash < 0)
				role = DECIMAL;
			else if (t.kind == EXP)
			{
				role = EXPONENT;
				s.exponent = true;
			}
			else if (t.kind == DIGIT)
				t.n = slash < 0 ? role : i < numerator ? INTEGER : i < slash ? NUMERATOR : DENOMINATOR_DIGIT;
		}
		s.fraction = slash >= 0;
	}

	private static short typeOf(Section s)
	{
		// A date section without year, month or day is a time; otherwise the first matching flag
		// decides, so 0.00% is 5 even when it also has a currency.
		if (s.date)
			return (short) (s.hasDateParts() ? 3 : 4);
		if (s.number)
			return (short) (s.percent > 0 ? 5 : s.fraction ? 6 : s.exponent ? 7 : s.currency ? 2 : 1);
		if (s.general)
			return 0;
		return (short) (s.text ? 8 : 1);
	}

	/** The section that formats v; negative[0] tells whether a minus sign goes before it. A section with @ is for text only. */
	private static Section choose(Section[] sections, double v, boolean[] negative)
	{
		// Counts the sections that format numbers, up to three, stopping at the first text
		// section, so for 0;-0;;@ the count is 3.
		int count = 1;
		while (count < Math.min(sections.length, 3) && !sections[count].text)
			count++;
		// With a condition on either of the first two sections, the minus sign is kept in every
		// section.
		if (sections[0].condOp != null || count > 1 && sections[1].condOp != null)
		{
			negative[0] = v < 0;
			// A first section without a condition takes values of 0 and over; a second one without
			// a condition takes what is left when there are two, and negatives otherwise.
			if (sections[0].condOp == null ? v >= 0 : sections[0].matches(v))
				return sections[0];
			if (count > 1 && (sections[1].condOp == null ? count == 2 || v < 0 : sections[1].matches(v)))
				return sections[1];
			// No section matching leaves the value unformatted, and format writes nothing.
			return count > 2 ? sections[2] : null;
		}
		// Without conditions, a single section takes every value with its minus sign. With two, 0
		// goes to the first; with three, 0 goes to the third. A negative value in a later section
		// gets no minus, so 0.00;(0.00) shows -5 as (5.00).
		if (count == 1 || v > 0 || v == 0 && count == 2)
		{
			negative[0] = v < 0;
			return sections[0];
		}
		return v < 0 ? sections[1] : sections[2];
	}

	private static void applyColor(Section s, JustifiedRun text)
	{
		if (s.color >= 0)
		{
			text.m_bIsColorIndex = true;
			text.m_iColor = s.color;
		}
	}

	/** Writes a token that does not depend on the value: literal text, a space, the fill, or the text for @. */
	private static void emit(Token t, JustifiedRun text, String atText)
	{
		switch (t.kind)
		{
			case LIT:
				text.append(t.text);
				break;
			case SPACE:
				// A space token keeps its character, so the run can leave that character's width
				// at this point.
				text.addSpaceChar(t.c, text.getLength());
				break;
			case FILL:
				// The fill character and the position where it repeats are kept on the run rather
				// than written.
				text.m_cFillChar = t.c;
				text.m_nFillPos = text.getLength();
				text.m_nFillSpaceIndex = text.m_nSpaceChars;
				break;
			case TEXT:
			case GENERAL:
				text.append(atText);
				break;
			default:
				text.append(t.c);
		}
	}

	private static void formatNumber(Section s, double v, boolean negative, LocaleInfo info, JustifiedRun text)
	{
		applyColor(s, text);
		double a = Math.abs(v);
		char decimal = info.m_ctDecimalSeparator;
		if (s.date)
		{
			formatDate(s, a, negative, info, text);
			return;
		}
		if (!s.number)
		{
			// A section without placeholders, as General or plain literal text, writes the General
			// text in 11 characters, with its sign.
			String general = generalText(negative ? -a : a, 11, decimal);
			// A section of General alone also keeps its value and decimal separator on the run.
			if (s.general && s.tokens.size() == 1)
			{
				text.m_bIsGeneral = true;
				text.m_nGeneralValue = negative ? -a : a;
				text.m_cDecimalSeparator = decimal;
			}
			for (Token t : s.tokens)
				emit(t, text, general);
			return;
		}
		// A General token inside a number section gets the text without a sign, since the minus is
		// written first below.
		String general = generalText(a, 11, decimal);
		Digits d = digits(s, a * Math.pow(100, s.percent) / Math.pow(1000, s.scale));
		// The minus goes before any literal, so "$"0 shows -5 as -$5.
		if (negative)
			text.append('-');
		ArrayList<Token> tokens = s.tokens;
		String[] out = new String[tokens.size()];
		// A fraction with a zero numerator and integer placeholders shows the integer alone; 3
		// with # ?/? shows 3 followed by spaces in place of the fraction.
		boolean zeroFraction = s.fraction && d.numerator == 0 && hasRole(s, INTEGER);
		// When the whole value is zero, the integer shows 0 rather than nothing.
		String integer = zeroFraction && d.integer.isEmpty() ? "0" : d.integer;
		fillRight(s, INTEGER, integer, s.grouping ? info.m_ctThousandSeparator : 0, out);
		fillRight(s, EXPONENT, String.valueOf(Math.abs(d.exponent)), (char) 0, out);
		fillRight(s, NUMERATOR, String.valueOf(d.numerator), (char) 0, out);
		String denominator = String.valueOf(d.denominator);
		// last becomes the last decimal placeholder that shows a digit: one with a nonzero digit
		// or a 0 placeholder. With 0.0#, 1.5 shows 1.5 and 1.25 shows 1.25.
		int last = -1, k = 0;
		for (Token t : tokens)
			if (t.kind == DIGIT && t.n == DECIMAL)
			{
				if (d.decimal.charAt(k) != '0' || t.c == '0')
					last = k;
				k++;
			}
		k = 0;
		int den = 0;
		for (int i = 0; i < tokens.size(); i++)
		{
			Token t = tokens.get(i);
			if (t.kind == DIGIT && t.n == DECIMAL)
			{
				// A decimal placeholder past last shows a space for ? and nothing for #.
				out[i] = k <= last ? String.valueOf(d.decimal.charAt(k)) : t.c == '?' ? " " : "";
				k++;
			}
			else if (t.kind == DIGIT && t.n == DENOMINATOR_DIGIT)
			{
				// Denominator digits run from the left; placeholders beyond them pad with a space
				// for ? and nothing for #.
				out[i] = den < denominator.length() ? String.valueOf(denominator.charAt(den)) : t.c == '?' ? " " : "";
				den++;
			}
			if (zeroFraction && t.kind == DIGIT && (t.n == NUMERATOR || t.n == DENOMINATOR_DIGIT))
				out[i] = " ".repeat(Math.max(1, out[i].length()));
		}
		boolean integerDigits = hasRole(s, INTEGER);
		for (int i = 0; i < tokens.size(); i++)
		{
			Token t = tokens.get(i);
			switch (t.kind)
			{
				case DIGIT:
					text.append(out[i]);
					break;
				case POINT:
					// Without integer placeholders, the integer digits go right before the point,
					// so .00 shows 12.5 as 12.50 and 0.5 as .50.
					if (!integerDigits)
						text.append(d.integer);
					text.append(decimal);
					break;
				case EXP:
					text.append(t.text.charAt(0));
					// A negative exponent always shows its minus; a positive one shows + only with
					// E+.
					if (d.exponent < 0 || t.text.charAt(1) == '+')
						text.append(d.exponent < 0 ? '-' : '+');
					break;
				case SLASH:
					text.append(zeroFraction ? ' ' : '/');
					break;
				case DENOMINATOR:
					text.append(zeroFraction ? " ".repeat(t.text.length()) : t.text);
					break;
				default:
					emit(t, text, general);
			}
		}
	}

	private static boolean hasRole(Section s, int role)
	{
		return countRole(s, role) > 0;
	}

	private static int countRole(Section s, int role)
	{
		int count = 0;
		for (Token t : s.tokens)
			if (t.kind == DIGIT && t.n == role)
				count++;
		return count;
	}

	/**
	 * Puts digits into the placeholders of role from the right: a placeholder left without a digit shows 0 for 0,
	 * a space for ? and nothing for #; the first one takes the digits left over. Thousands go between groups of three.
	 */
	private static void fillRight(Section s, int role, String digits, char thousands, String[] out)
	{
		// Digits are taken from the right; count counts those already placed, to put a separator
		// before every third one.
		int d = digits.length() - 1, count = 0;
		int first = -1;
		for (int i = 0; i < s.tokens.size(); i++)
			if (s.tokens.get(i).kind == DIGIT && s.tokens.get(i).n == role && first < 0)
				first = i;
		for (int i = s.tokens.size() - 1; i >= 0; i--)
		{
			Token t = s.tokens.get(i);
			if (t.kind != DIGIT || t.n != role)
				continue;
			StringBuilder sb = new StringBuilder();
			do
			{
				// Once the digits run out, 0 shows 0, ? shows a space and # shows nothing (0).
				// Spaces do not count toward grouping.
				char c = d >= 0 ? digits.charAt(d--) : t.c == '0' ? '0' : t.c == '?' ? ' ' : 0;
				if (c == ' ')
					sb.insert(0, c);
				else if (c != 0)
				{
					// With #,##0 and 1234567, the last three placeholders take 7, 6 and 5, and the
					// first takes "1,234,", giving 1,234,567.
					if (thousands != 0 && count > 0 && count % 3 == 0)
						sb.insert(0, thousands);
					sb.insert(0, c);
					count++;
				}
			}
			while (i == first && d >= 0);
			out[i] = sb.toString();
		}
	}

	/** The digits that section s shows of a, which is not negative, and the value that they stand for. */
	private static Digits digits(Section s, double a)
	{
		Digits d = new Digits();
		BigDecimal bd = round15(a);
		int decimals = countRole(s, DECIMAL);
		if (s.fraction)
		{
			boolean whole = hasRole(s, INTEGER);
			// Without integer placeholders the whole value goes into the fraction, so ?/? shows
			// 1.5 as 3/2.
			long integer = whole ? (long) Math.floor(a) : 0;
			double rest = a - integer;
			for (Token t : s.tokens)
				if (t.kind == DENOMINATOR)
					d.denominator = t.n;
			if (d.denominator == 0)
			{
				double bestError = Double.MAX_VALUE;
				// With k denominator placeholders, up to 4, every denominator up to 10^k - 1 is
				// tried; the 1e-12 margin keeps the smallest on a tie, so 0.333 with # ?/? gives
				// 1/3 rather than 2/6.
				long max = (long) Math.pow(10, Math.min(4, countRole(s, DENOMINATOR_DIGIT))) - 1;
				for (long den = 1; den <= Math.max(1, max); den++)
				{
					double error = Math.abs(rest - Math.rint(rest * den) / den);
					if (error < bestError - 1e-12)
					{
						bestError = error;
						d.denominator = den;
					}
				}
			}
			d.numerator = Math.round(rest * d.denominator);
			// A numerator rounded up to the denominator carries into the integer; 0.97 with # ?/?
			// finds denominator 1 and numerator 1, so it shows 1 with no fraction.
			if (whole && d.numerator == d.denominator)
			{
				integer++;
				d.numerator = 0;
			}
			d.integer = integer == 0 ? "" : String.valueOf(integer);
			d.value = integer + (double) d.numerator / d.denominator;
			return d;
		}
		if (s.exponent && bd.signum() != 0)
		{
			// places is the number of integer placeholders. Any # among them makes the exponent a
			// multiple of places, so ##0.0E+0 shows 12345 as 12.3E+3, while 0.00E+00 shows it as
			// 1.23E+04.
			int places = Math.max(1, countRole(s, INTEGER));
			boolean engineering = false;
			for (Token t : s.tokens)
				engineering |= t.kind == DIGIT && t.n == INTEGER && t.c == '#';
			int exp = bd.precision() - bd.scale() - 1;
			exp = engineering ? Math.floorDiv(exp, places) * places : exp - (places - 1);
			BigDecimal mantissa = bd.movePointLeft(exp).setScale(decimals, RoundingMode.HALF_UP);
			// Rounding can reach 10^places, as 99999 with 0.00E+00 does; the exponent then grows
			// and the mantissa is rounded again, giving 1.00E+05.
			if (mantissa.compareTo(BigDecimal.TEN.pow(places)) >= 0)
			{
				exp += engineering ? places : 1;
				mantissa = bd.movePointLeft(exp).setScale(decimals, RoundingMode.HALF_UP);
			}
			d.exponent = exp;
			bd = mantissa;
		}
		else
			bd = bd.setScale(decimals, RoundingMode.HALF_UP);
		String plain = bd.toPlainString();
		int point = plain.indexOf('.');
		d.integer = point < 0 ? plain : plain.substring(0, point);
		// With the integer empty, #.00 shows 0.5 as .50 and 0.00 as 0.50.
		if (d.integer.equals("0"))
			d.integer = "";
		d.decimal = point < 0 ? "" : plain.substring(point + 1);
		// The value shown, with the exponent undone, for setPrecisionAsDisplayed.
		d.value = bd.movePointRight(d.exponent).doubleValue();
		return d;
	}

	private static void formatDate(Section s, double a, boolean negative, LocaleInfo info, JustifiedRun text)
	{
		// Negative values, and values from 2958466 on, show as # repeated across the cell.
		if (negative || a >= 2958466)
		{
			text.append('#');
			text.m_cFillChar = '#';
			text.m_nFillPos = 0;
			return;
		}
		long scale = (long) Math.pow(10, s.subsecond);
		// Rounds to the fraction of a second shown before splitting into days, so 23:59:59.6 under
		// h:mm:ss rolls over into the next day consistently.
		long units = Math.round(a * 86400 * scale);
		long seconds = units / scale, fraction = units % scale;
		long days = seconds / 86400;
		int time = (int) (seconds % 86400);
		// 1.5, for example, gives day 1, which is 1 January 1900, a Sunday, with time 43200, which
		// is 12:00:00.
		RangeRef3d date = new RangeRef3d(days);
		date.numberToDateTime(0);
		int weekday = RangeRef3d.getWeekday(days);
		int hour = time / 3600;
		for (Token t : s.tokens)
		{
			switch (t.kind)
			{
				case YEAR:
					// yy gives the last two digits unless the run asks for four-digit years; any
					// longer code gives four.
					text.append(t.n <= 2 && !text.m_bAllYearsYYYY ? pad(date.m_nYear % 100, 2) : pad(date.m_nYear, 4));
					break;
				case MONTH:
					String month = info.m_asMonths[date.m_nMonth - 1];
					// m and mm give the month number, mmm the short name, mmmm the full name, and
					// five or more letters its first letter.
					text.append(t.n <= 2 ? pad(date.m_nMonth, t.n) : t.n == 3 ? info.m_asShortMonths[date.m_nMonth - 1]
							: t.n == 4 ? month : month.substring(0, 1));
					break;
				case DAY:
					// d and dd give the day of the month; ddd gives the short weekday name and
					// longer codes the full name.
					text.append(t.n <= 2 ? pad(date.m_nDay, t.n) : t.n == 3 ? info.m_asShortDays[weekday] : info.m_asDays[weekday]);
					break;
				case HOUR:
					// With AM/PM the hour runs from 1 to 12: 0 shows 12 and 13 shows 1.
					text.append(pad(s.ampm ? (hour + 11) % 12 + 1 : hour, Math.min(t.n, 2)));
					break;
				case MINUTE:
					text.append(pad(time / 60 % 60, Math.min(t.n, 2)));
					break;
				case SECOND:
					text.append(pad(time % 60, Math.min(t.n, 2)));
					break;
				case SUBSECOND:
					text.append(info.m_ctDecimalSeparator);
					// The fraction is padded to the digits the section rounds to, then cut to the
					// digits of this token.
					text.append(pad(fraction, s.subsecond).substring(0, Math.min(t.n, s.subsecond)));
					break;
				case AMPM:
					// AM/PM takes the locale's texts; A/P, in any case, takes the two letters of
					// the code itself.
					String[] parts = t.text.equalsIgnoreCase("AM/PM") ? info.m_asAmPm : t.text.split("/");
					text.append(hour < 12 ? parts[0] : parts[1]);
					break;
				case ELAPSED_H:
					// Elapsed times do not wrap at a day, so [h] shows 1.5 as 36.
					text.append(pad(seconds / 3600, t.n));
					break;
				case ELAPSED_M:
					text.append(pad(seconds / 60, t.n));
					break;
				case ELAPSED_S:
					text.append(pad(seconds, t.n));
					break;
				default:
					emit(t, text, "");
			}
		}
	}

	/**
	 * Pads with leading zeros to at least digits characters; longer numbers are kept whole.
	 */
	private static String pad(long value, int digits)
	{
		String s = String.valueOf(value);
		while (s.length() < digits)
			s = "0" + s;
		return s;
	}
}
