package model;

import R.FormulaParseException;

import app.filter.FilterError;

import com.mirafen.CellException;

/** Error types that code outside their exception classes raises. */
public class ErrorCodes
{
	/**
	 * Aliases of the same objects, so == against the originals still matches.
	 */
	public static final CellException.EType eGeneric = FormulaParseException.eGeneric;
	public static final CellException.EType eBadExtractRange = FilterError.eBadExtractRange;
}
