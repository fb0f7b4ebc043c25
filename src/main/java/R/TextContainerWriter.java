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

	/**
	 * The body, an empty list style and one paragraph in the book's default font; the chart title
	 * also has its text as a run.
	 */
	public void writeTextContainer(ChartElement element, StringWriter writer)
	{
		app.gfx.Font font = workbook.getDefaultFont();
		// sz is in hundredths of a point and the font height is in twips, so twips × 5: 220 twips
		// (11 pt) gives sz="1100".
		String properties = " sz=\"" + font.m_nHeight * 5 + "\" b=\"" + (font.m_bBold ? 1 : 0) + "\" i=\"" + (font.m_bItalic ? 1 : 0) + "\"";
		String latin = "<a:latin typeface=\"" + XmlEncoder.encodeXML(font.m_name) + "\"/>";
		ChartImpl chart = chartWriter.chartObject;
		// Only the chart's own title gets a run, and only when a chart is set.
		String text = chart != null && element == chart.getChart().getTitle() ? ((DataSourceBase) chart.getDataSource()).getTitle() : null;
		// txBody takes bodyPr, then lstStyle, then the paragraphs, in that order.
		writer.write("<a:bodyPr/>");
		writer.write("<a:lstStyle/>");
		writer.write("<a:p>");
		writer.write("<a:pPr><a:defRPr" + properties + ">" + latin + "</a:defRPr></a:pPr>");
		if (text != null)
			writer.write("<a:r><a:rPr lang=\"en-US\"" + properties + ">" + latin + "</a:rPr><a:t>" + XmlEncoder.encodeXML(text) + "</a:t></a:r>");
		// Inside a:p the order is pPr, then runs, then endParaRPr.
		writer.write("<a:endParaRPr lang=\"en-US\"/>");
		writer.write("</a:p>");
	}
}
