package db.filter;

import core.LocaleSettings;
import core.NumericValue;

import R.Cell;

/** The operand of a criterion. Text is compared through the comparator its criterion owns. */
class CriteriaValue extends NumericValue
{
	final CriteriaCell m_owner;

	CriteriaValue(CriteriaCell owner)
	{
		m_owner = owner;
	}

	/** The sign of this value against the cell's value: below 0, 0 or above 0. */
	int compare(Cell cell, LocaleSettings settings)
	{
		throw new UnsupportedOperationException("#14");
	}
}
