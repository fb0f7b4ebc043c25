package model;

import drawing.escher.ClientAnchor;
import drawing.escher.FormControl;

/** Makes the form controls that a drawing adds. */
public interface FormEditor
{
	/**
	 * Makes one control for anchor, which tells where on the sheet it sits.
	 */
	FormControl createFormControl(ClientAnchor anchor);
}
