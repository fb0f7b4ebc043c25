package chart.api;

import com.mirafen.CellException;

/**
 * What is selected in a chart view: the kind of element (0 nothing, 5 axis, 9 series, 10 and 12
 * data label, 11 data point) and the element's API object.
 */
public class ValidationPrompt
{
	/** The kind of the selected element and the element, set as the user selects. */
	public short m_sType;
	public Object m_selected;

	public short getCurSelectedType()
	{
		return m_sType;
	}

	public Object getSelectedObject()
	{
		return m_selected;
	}

	/** Deletes the selected element from the chart: an axis and a data label are hidden, a series goes, a point loses its own format. */
	public void delete() throws CellException
	{
		// Each kind casts m_selected to its own class, so m_sType and m_selected must be set
		// together; a mismatch throws ClassCastException.
		switch (m_sType)
		{
		case 5:
			((AxisApi) m_selected).setVisible(false);
			break;
		case 9:
			((SeriesApi) m_selected).remove();
			break;
		case 10:
		case 12:
			((DataLabelApi) m_selected).createStyle().m_sType = 0;
			break;
		case 11:
			((DataPointApi) m_selected).setFormat(null);
			break;
		default:
			core.Errors.throwInvalidSelection();
		}
		// Cleared only after a delete that did not throw; on an error the selection stays as it
		// was.
		m_sType = 0;
		m_selected = null;
	}
}
