package chart.api;

import com.mirafen.CellException;

/**
 * What is selected in a chart view: the kind of element (0 nothing, 5 axis, 9 series, 10 and 12
 * data label, 11 data point) and the element's API object.
 */
public class ValidationPrompt
{
	public short getCurSelectedType()
	{
		throw new UnsupportedOperationException("#19");
	}

	public Object getSelectedObject()
	{
		throw new UnsupportedOperationException("#19");
	}

	/** Deletes the selected element from the chart. */
	public void delete() throws CellException
	{
		throw new UnsupportedOperationException("#19");
	}
}
