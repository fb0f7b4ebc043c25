package com.mirafen;

import core.DataValidationImpl;

/**
 * DataValidation represents the data validation. The data validation is a feature that constrains the value that can be in a cell. 
 */
public class DataValidation 
{
	/**
	 * Accept any value.
	 */
	public static int eAny = 0;
	/**
	 * Accept an integer value.
	 */
	public static int eInteger = 1;
	/**
	 * Accept a double value.
	 */
	public static int eDecimal = 2;
	/**
	 * Accept a list value.
	 */
	public static int eUser = 3;
	/**
	 * Accept a date value.
	 */
	public static int eDate = 4;
	/**
	 * Accept a time value.
	 */
	public static int eTime = 5;
	/**
	 * Accept a maximum length string.
	 */
	public static int eTextLength = 6;
	/**
	 * Accept a 'formula' value.
	 */
	public static int eFormula = 7;

	/**
	 * Stop execution when the input data violates the data validation.
	 */
	public static int eStop = 0;
	/**
	 * Display a warning when the input data violates the data validation. Even if the message is displayed, the value is accepted.
	 */
	public static int eWarning = 1;
	/**
	 * Display a information message when the input data violates the data validation. Even if the message is displayed, the value is accepted.
	 */
	public static int eInfo = 2;

	/**
	 * Data validation is only allowed if the input value is greater than or equal to the minimum value. and the input value is smaller than or 
	 * equal to the maximum value.
	 */
	public static int eBetween = 0;
	/**
	 * Data validation is allowed if the input value is smaller than the minimum value, or if the input value is greater than the maximun.
	 */
	public static int eNotBetween = 1;
	/**
	 * Data validation is only allowed if the input value is equal to the minimum value.
	 */
	public static int eEqual = 2;
	/**
	 * Data validation is only allowed if the input value is not equal to the minimum value.
	 */
	public static int eNotEqual = 3;
	/**
	 * Data validation is only allowed if the input value is greater than the minimum value.
	 */
	public static int eGreater = 4;
	/**
	 * Data validation is only allowed if the input value is smaller than the maximum value.
	 */
	public static int eLess = 5;
	/**
	 * Data validation is only allowed if the input value is greater than or equal to the minimum value.
	 */
	public static int eGreaterOrEqual = 6;
	/**
	 * Data validation is only allowed with if the input value is smaller than or equal to the maximum value.
	 */
	public static int eLessOrEqual = 7;

	/**
	 * All methods forward to this delegate with no checks of their own. Errors from the delegate,
	 * such as CellException on the formula setters, reach the caller unchanged.
	 */
	private DataValidationImpl delegate;

	DataValidation(DataValidationImpl delegate)
	{
		this.delegate = delegate;
	}

	DataValidationImpl getDelegate()
	{
		return delegate;
	}

	/**
	 * Gets the type of data validation.
	 * @return Possible values are DataValidation.eAny, DataValidation.eInteger, DataValidation.eDecimal, DataValidation.eUser, DataValidation.eDate, DataValidation.eTime, DataValidation.eTextLength or DataValidation.eFormula.
	 */
	public int getType()
	{
		// Type, operator and error style codes are separate value sets that each start at 0, so
		// eAny, eStop and eBetween are all 0. Nothing here stops a code from one set being passed
		// as another.
		return delegate.getType();
	}

	/**
	 * Sets the type of data validation.
	 * Possible values are DataValidation.eAny, DataValidation.eInteger, DataValidation.eDecimal, DataValidation.eUser, DataValidation.eDate, DataValidation.eTime, DataValidation.eTextLength or DataValidation.eFormula.
	 */
	public void setType(int type)
	{
		// The constants are static but not final, so they are not compile-time constants. They
		// cannot be case labels in a switch, and callers read their current value at run time.
		delegate.setType(type);
	}

	/**
	 * Gets the operator.
	 *
	 * @return Possible values are DataValidation.eBetween, DataValidation.eNotBetween, DataValidation.eEqual, DataValidation.eNotEqual, DataValidation.eGreater, DataValidation.eLess, DataValidation.eGreaterOrEqual or DataValidation.eLessOrEqual.
	 */
	public int getOperator()
	{
		return delegate.getOperator();
	}

	/**
	 * Sets the operator.
	 * Possible values are DataValidation.eBetween, DataValidation.eNotBetween, DataValidation.eEqual, DataValidation.eNotEqual, DataValidation.eGreater, DataValidation.eLess, DataValidation.eGreaterOrEqual or DataValidation.eLessOrEqual.
	 */
	public void setOperator(int op)
	{
		// The operator is forwarded unchecked. For eBetween and eNotBetween, both formula 1
		// (minimum) and formula 2 (maximum) are used.
		delegate.setOperator(op);
	}

	/**
	 * Gets the data validation behaviour when an invalid value is entered.
	 *
	 * @return Possible values are DataValidation.eStop, DataValidation.eWarning or DataValidation.eInfo.
	 */
	public int getErrorStyle()
	{
		return delegate.getErrorStyle();
	}

	/**
	 * Sets the data validation behaviour when an invalid value is entered.
	 *
	 * @param errorStyle Possible values are DataValidation.eStop, DataValidation.eWarning or DataValidation.eInfo.
	 */
	public void setErrorStyle(int errorStyle)
	{
		// Only eStop rejects the value. With eWarning or eInfo the entered value is still accepted
		// after the message.
		delegate.setErrorStyle(errorStyle);
	}

	/**
	 * Gets the first formula that defines the minimum value of the valid inputs.
	 *
	 * @return the first formula that defines the minimum value of the valid inputs. Except for the DataValidation.eUser validation type, The formula is a string, as it would be entered after typing "=" into a cell
	 */
	public String getFormula1()
	{
		// For the eUser type this is not formula text, and isStringToken tells the two forms
		// apart.
		return delegate.getFormula1();
	}

	/**
	 * Sets the first formula that defines the minimum value of the valid inputs.
	 *
	 * @param formula Except for the DataValidation.eUser validation type, the formula is a string, as it would be entered after typing "=" into a cell
	 */
	public void setFormula1(String formula) throws CellException
	{
		delegate.setFormula1(formula);
	}

	/**
	 * Gets the second formula that defines the maximum value of the valid inputs.
	 *
	 * @return the second formula that defines the maximum value of the valid inputs.
	 */
	public String getFormula2()
	{
		return delegate.getFormula2();
	}

	/**
	 * Sets the second formula that defines the maximum value of the valid inputs.
	 *
	 * @param formula The formula is a string, as it would be entered after typing "=" into a cell
	 */
	public void setFormula2(String formula) throws CellException
	{
		delegate.setFormula2(formula);
	}

	/**
	 * Gets the text displayed in the error prompt message box.
	 *
	 * @return the text displayed in the error prompt message box.
	 */
	public String getErrorBoxText()
	{
		return delegate.getErrorBoxText();
	}

	/**
	 * Sets the text displayed in the error prompt message box.
	 */
	public void setErrorBoxText(String errorBoxText)
	{
		// Texts are stored as given; neither length nor null is checked here.
		delegate.setErrorBoxText(errorBoxText);
	}

	/**
	 * Gets the text of the title in the error prompt message box.
	 *
	 * @return the text of the title in the error prompt message box.
	 */
	public String getErrorBoxTitle()
	{
		return delegate.getErrorBoxTitle();

	}

	/**
	 * Sets the text of the title in the error prompt message box.
	 */
	public void setErrorBoxTitle(String errorBoxTitle)
	{
		delegate.setErrorBoxTitle(errorBoxTitle);
	}

	/**
	 * Gets the text displayed in the information prompt message box.
	 *
	 * @return the text displayed in the information prompt message box.
	 */
	public String getPromtBoxText()
	{
		return delegate.getPromtBoxText();
	}

	/**
	 * Sets the text displayed in the information prompt message box.
	 */
	public void setPromtBoxText(String promtBoxText)
	{
		delegate.setPromtBoxText(promtBoxText);
	}

	/**
	 * Gets the text of the title in the information prompt message box.
	 *
	 * @return the text of the title in the information prompt message box.
	 */
	public String getPromtBoxTitle()
	{
		return delegate.getPromtBoxTitle();
	}

	/**
	 * Sets the text of the title in the information prompt message box.
	 */
	public void setPromtBoxTitle(String promtBoxTitle)
	{
		delegate.setPromtBoxTitle(promtBoxTitle);
	}

	/**
	 * Determine whether the array contains a string value or not. This string value is one of the "User" type validation types.
	 * <p>
	 * When this method returns false, use <code>getFormula1</code> method to get the validation.
	 *
	 * @return whether the array contains a string value or not.
	 */
	public boolean isStringToken()
	{
		return delegate.isStringToken();
	}


}
