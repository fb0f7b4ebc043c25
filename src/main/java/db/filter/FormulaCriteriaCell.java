package db.filter;

import app.filter.DatabaseFilter;

import core.LocaleSettings;

/** A criterion of a database function (DSUM, DCOUNT ...), where computed criteria are allowed. */
class FormulaCriteriaCell extends CriteriaCell
{
	/**
	 * Builds just as a CriteriaCell does; the class adds no members.
	 */
	FormulaCriteriaCell(DatabaseFilter db, LocaleSettings settings)
	{
		super(db, settings);
	}
}
