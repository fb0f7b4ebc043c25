package com.mirafen;

/**
 * The autofilter of one column: its criteria, its list of unique values and colours, and sorting by it.
 */
public interface AutoFilter
{
	/** A comparison of a criterion; None means no criterion. */
	public enum Operator
	{
		/**
		 * Reordering these constants changes their ordinal() values.
		 */
		None, LessThan, Equal, LessThanOrEqual, GreaterThan, NotEqual, GreaterThanOrEqual
	}

	String getCriteria1();

	String getCriteria2();

	String getCondition1();

	String getCondition2();

	String getName();

	/**
	 * getUniqueValue takes indexes from 0 to one less than this count.
	 */
	int getNumUniqueValues();

	String getUniqueValue(int index);

	int getNumUniqueFillColor();

	int getUniqueFillColor(int index);

	int getNumUniqueFontColor();

	int getUniqueFontColor(int index);

	void showAll() throws CellException;

	/**
	 * items are indexes into the unique values, as getUniqueValue numbers them.
	 */
	void setShowItems(int[] items) throws CellException;

	int[] getShowItems();

	void setFilter(Operator operator0, double value0, Operator operator1, double value1, boolean and) throws CellException;

	void setFilter(Operator operator0, String value0, Operator operator1, String value1, boolean and) throws CellException;

	void setFilter(String value, boolean equal) throws CellException;

	void setTopTen(boolean top, int count, boolean percent) throws CellException;

	void setFilterFillColor(int color) throws CellException;

	void setFilterFontColor(int color) throws CellException;

	int getFilterColor();

	int getFilterType();

	boolean isFilterNumber();

	boolean isFilterHasBlank();

	double getFilterAverageValue();

	void sort(boolean ascending) throws CellException;
}
