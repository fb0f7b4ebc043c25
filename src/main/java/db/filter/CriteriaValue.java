package db.filter;

import core.JustifiedRun;
import core.LocaleSettings;
import core.NumericValue;
import core.TextRun;

import R.Cell;

/** The operand of a criterion. Text is compared through the comparator its criterion owns. */
class CriteriaValue extends NumericValue
{
	final CriteriaCell m_owner;

	CriteriaValue(CriteriaCell owner)
	{
		m_owner = owner;
	}

	/**
	 * The sign of this value against the cell's value: below 0, 0 or above 0. A text operand with
	 * a comparator reads a text cell's text and any other cell's text as its format shows it, and
	 * without an operator a text that begins with the operand matches it.
	 */
	int compare(Cell cell, LocaleSettings settings)
	{
		int index = m_owner.getComparatorIndex();
		// Only a text operand whose criterion has a comparator (index 0 or more) goes this way. A
		// cell that is not text is read through its format.
		if (isText() && index >= 0)
		{
			TextRun text = cell.m_text;
			if (!cell.isText())
			{
				text = new JustifiedRun();
				cell.getFormattedText(text, settings);
			}
			return m_owner.getDatabase().getComparator(index).compare(text.toString(), m_owner.isCompare());
		}
		// Lotus evaluation lets numbers and logicals meet; both compare as numbers.
		if ((m_eType == 1 || m_eType == 3) && (cell.m_eType == 1 || cell.m_eType == 3))
			return m_nNumber < cell.m_nNumber ? -1 : m_nNumber > cell.m_nNumber ? 1 : 0;
		// Everything else goes through compareValue. Collator SECONDARY strength tells accents
		// apart but ignores case.
		return compareValue(cell, settings, java.text.Collator.SECONDARY, true);
	}
}
