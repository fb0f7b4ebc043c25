package com.mirafen;

import R.ConditionalFormat;

/**
 * ConditionFormat represents a conditional format for a range.
 */
public class ConditionFormat
{
	/**
	 * No condition.
	 */
	public static final short TypeNone = 0;
	/**
	 * Compare with the value of a cell.
	 */
	public static final short TypeCell = 1;
	/**
	 * Compare with the result of a formula.
	 */
	public static final short TypeFormula = 2;
	/**
	 * No condition.
	 */
	public static final short OperatorNone = 0;
	/**
	 * Operator for TypeCell condition. Refer to <code>ConditionFormat.setFormula1</code> and <code>ConditionFormat.setFormula2</code>.
	 */
	public static final short OperatorBetween = 1;
	/**
	 * Operator for TypeCell condition. Refer to <code>ConditionFormat.setFormula1</code> and <code>ConditionFormat.setFormula2</code>.
	 */
	public static final short OperatorNotBetween = 2;
	/**
	 * Operator for TypeCell condition. Refer to <code>ConditionFormat.setFormula1</code>.
	 */
	public static final short OperatorEqual = 3;
	/**
	 * Operator for TypeCell condition. Refer to <code>ConditionFormat.setFormula1</code>.
	 */
	public static final short OperatorNotEqual = 4;
	/**
	 * Operator for TypeCell condition. Refer to <code>ConditionFormat.setFormula1</code>.
	 */
	public static final short OperatorGreaterThan = 5;
	/**
	 * Operator for TypeCell condition. Refer to <code>ConditionFormat.setFormula1</code>.
	 */
	public static final short OperatorLessThan = 6;
	/**
	 * Operator for TypeCell condition. Refer to <code>ConditionFormat.setFormula1</code>.
	 */
	public static final short OperatorGreaterThanOrEqual = 7;
	/**
	 * Operator for TypeCell condition. Refer to <code>ConditionFormat.setFormula1</code>.
	 */
	public static final short OperatorLessThanOrEqual = 8;

	/**
	 * Every public method forwards straight to this delegate. No value is checked or cached here,
	 * so any rules on values belong to ConditionalFormat.
	 */
	private ConditionalFormat delegate;

	ConditionFormat(ConditionalFormat delegate)
	{
		this.delegate = delegate;
	}

	ConditionalFormat getDelegate()
	{
		return delegate;
	}

	/**
	 * Gets the cell format.
	 *
	 * @return CellFormat object of the conditional format.
	 */
	public CellFormat getCellFormat()
	{
		// A new CellFormat wrapper is made on each call, so two calls give distinct objects.
		return new CellFormat(delegate.getCellFormat());
	}

	/**
	 * Sets the cell format.
	 *
	 * @param cellFormat : Source format.
	 */
	public void setCellFormat(CellFormat cellFormat) throws Exception
	{
		// Only cellFormat.getFormat() is passed on. A null cellFormat throws NullPointerException
		// before the delegate is reached.
		delegate.setCellFormat(cellFormat.getFormat());
	}

	/**
	 * Gets the type of the conditional formatting.
	 *
	 * @return Possible values are <code>ConditionFormat.TypeCell</code> or <code>ConditionFormat.TypeFormula</code>.
	 */
	public short getType()
	{
		return delegate.getType();
	}

	/**
	 * Sets the type of the conditional formatting.
	 *
	 * @param type : Possible values are <code>ConditionFormat.TypeCell</code> or <code>ConditionFormat.TypeFormula</code>.
	 */
	public void setType(short type)
	{
		// The type is forwarded without a range check, so values outside TypeNone to TypeFormula
		// are not rejected here.
		delegate.setType(type);
	}

	/**
	 * Gets the operator.
	 *
	 * @return Possible values are <code>ConditionFormat.OperatorEqual</code>, <code>ConditionFormat.OperatorNotEqual</code>,
	 * <code>ConditionFormat.OperatorGreaterThan</code>, <code>ConditionFormat.OperatorLessThan</code>, <code>ConditionFormat.OperatorGreaterThanOrEqual</code> or
	 * <code>ConditionFormat.OperatorLessThanOrEqual</code>.
	 */
	public short getOperator()
	{
		return delegate.getOperator();
	}

	/**
	 * Sets the operator.
	 *
	 * @param op : Possible values are <code>ConditionFormat.OperatorEqual</code>, <code>ConditionFormat.OperatorNotEqual</code>,
	 * <code>ConditionFormat.OperatorGreaterThan</code>, <code>ConditionFormat.OperatorLessThan</code>, <code>ConditionFormat.OperatorGreaterThanOrEqual</code> or
	 * <code>ConditionFormat.OperatorLessThanOrEqual</code>.
	 */
	public void setOperator(short op)
	{
		// Any short is forwarded. Type and operator codes share the values 0 to 2, so a type
		// constant passed here compiles and is not rejected.
		delegate.setOperator(op);
	}

	/**
	 * Gets the first formula for the conditional format.
	 *
	 * @param row : First row of the conditional ranges that this format is applied to.
	 * @param col : First column of the conditional ranges that this format is applied to.
	 * @return Formula 1  (without the leading '='). The formula is a string that would be entered after typing '=' into a cell.
	 */
	public String getFormula1(int row, int col) throws Exception
	{
		// The returned text depends on row and col. Read it with the same first cell that was used
		// when the formula was set.
		return delegate.getFormula1(row, col);
	}

	/**
	 * Sets the first formula for the conditional format.
	 *
	 * @param f1  : Formula 1  (without the leading '='). The formula is a string that would be entered after typing '=' into a cell.
	 * @param row : First row of conditional ranges that this format is applied to.
	 * @param col : First column of conditional ranges that this format is applied to.
	 */
	public void setFormula1(String f1, int row, int col) throws Exception
	{
		delegate.setFormula1(f1, row, col);
	}

	/**
	 * Gets the second formula for the conditional format.
	 *
	 * @param row : First row of the conditional ranges that this format is applied to.
	 * @param col : First column of the conditional ranges that this format is applied to.
	 * @return Formula 2 (without the leading '='). The formula is a string that would be entered after typing '=' into a cell.
	 */
	public String getFormula2(int row, int col) throws Exception
	{
		// Formula 2 is the second bound, used with OperatorBetween and OperatorNotBetween. The
		// other operators refer only to formula 1.
		return delegate.getFormula2(row, col);
	}

	/**
	 * Sets the second formula for the conditional format.
	 *
	 * @param f2  : Formula 2  (without the leading '='). The formula is a string that would be entered after typing '=' into a cell.
	 * @param row : First row of conditional ranges that this format is applied to.
	 * @param col : First column of conditional ranges that this format is applied to.
	 */
	public void setFormula2(String f2, int row, int col) throws Exception
	{
		delegate.setFormula2(f2, row, col);
	}
}
