package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mirafen.AutoFilter.Operator;

class FilterConditionsTest
{
	private View view;
	private AutoFilter filter;

	/** A column with the header V over 5, 12, apple, Banana, an empty cell and the text a*b. */
	@BeforeEach
	void filterOneColumn() throws CellException
	{
		view = new View();
		view.setText(0, 0, "V");
		view.setNumber(1, 0, 5);
		view.setNumber(2, 0, 12);
		view.setText(3, 0, "apple");
		view.setText(4, 0, "Banana");
		view.setText(6, 0, "a*b");
		view.setSelection(0, 0, 6, 0);
		view.autoFilter();
		filter = view.getSelSheet().getDataFilter().getAutoFilter(0).getAPI();
	}

	/** The rows shown (v) and hidden (H) after the two conditions. */
	private String shown(Operator op1, String value1, boolean and, Operator op2, String value2) throws CellException
	{
		view.getLock();
		filter.setFilter(op1, value1, op2, value2, and);
		view.releaseLock();
		StringBuilder rows = new StringBuilder();
		for (int row = 0; row <= 6; row++)
			rows.append(view.isRowHidden(row) ? 'H' : 'v');
		return rows.toString();
	}

	@Test
	void comparisonsJoinedByAndOrOr()
	{
		assertAll(
				() -> assertEquals("vvHHHHH", shown(Operator.GreaterThanOrEqual, "5", true, Operator.LessThan, "12")),
				() -> assertEquals("vHvHHHH", shown(Operator.LessThan, "5", false, Operator.GreaterThan, "10")),
				// A text operand orders texts alone, in any case: Banana is after b.
				() -> assertEquals("vHHHvHH", shown(Operator.GreaterThan, "b", true, Operator.None, null)),
				() -> assertEquals("vHvHHHH", shown(Operator.Equal, "12", true, Operator.None, null)),
				// A blank first condition sets none, so the second alone decides.
				() -> assertEquals("vHvHHHH", shown(Operator.None, null, true, Operator.GreaterThan, "10")));
	}

	@Test
	void equalityWithWildcardsCaseAndBlanks()
	{
		assertAll(
				() -> assertEquals("vHHvHHv", shown(Operator.Equal, "A*", true, Operator.None, null)),
				() -> assertEquals("vHHHHHv", shown(Operator.Equal, "a~*b", true, Operator.None, null)),
				() -> assertEquals("vHHHvHH", shown(Operator.Equal, "BANANA", true, Operator.None, null)),
				() -> assertEquals("vvvHvvv", shown(Operator.NotEqual, "apple", true, Operator.None, null)),
				() -> assertEquals("vHHHHvH", shown(Operator.Equal, "", true, Operator.None, null)),
				() -> assertEquals("vvvvvHv", shown(Operator.NotEqual, "", true, Operator.None, null)));
	}
}
