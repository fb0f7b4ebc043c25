package R;

import chart.ChartElement;

import java.io.StringWriter;

/**
 * Writes the text of a chart element as DrawingML rich text (a:bodyPr, a:lstStyle and a:p).
 */
public class TextContainerWriter
{
	private final Workbook workbook;
	private final ChartXmlWriter chartWriter;

	public TextContainerWriter(Workbook workbook, ChartXmlWriter chartWriter)
	{
		this.workbook = workbook;
		this.chartWriter = chartWriter;
	}

	public void writeTextContainer(ChartElement element, StringWriter writer)
	{
		throw new UnsupportedOperationException("#15");
	}
}
