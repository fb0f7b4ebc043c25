package R;

import app.filter.AutoFilterCriteria;
import app.filter.DataFilter;
import app.gfx.Border;
import app.gfx.Font;
import app.gfx.FontIndex;
import app.gfx.Justification;

import com.mirafen.CellException;

import core.LocaleInfo;
import core.NumericValue;
import core.TextRun;
import core.ValueFormat;

import drawing.escher.AutoShape;
import drawing.escher.Blip;
import drawing.escher.PictureShape;
import drawing.escher.ShapeImpl;
import drawing.escher.ShapeUtil;
import drawing.escher.TextShape;

import image.ImageFormat;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a book as an XLSX file: the package of SpreadsheetML parts that XlsxNames reads. The
 * sheets hold their cells, formulas with their last values, merged cells and row and column info,
 * views, page setup, protection, AutoFilter, conditional formats, validations and hyperlinks;
 * styles.xml holds the formats that they use and those of the conditions, sharedStrings.xml their
 * texts. The charts, pictures and shapes of a sheet go into its drawing part, its notes into a VML
 * part and a comments part; a chart sheet is a chartsheet part.
 */
public class XlsxWriter
{
	private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n";
	private static final String PACKAGE_RELATIONSHIPS_NS = StyleReader.OPENXML_NS_PREFIX + "/package/2006/relationships";
	private static final String DRAWING_CONTENT_TYPE = StyleReader.OPENXML_CONTENT_TYPE_PREFIX + "officedocument.drawing+xml";
	private static final String CHART_CONTENT_TYPE = StyleReader.OPENXML_CONTENT_TYPE_PREFIX + "officedocument.drawingml.chart+xml";
	private static final String VML_CONTENT_TYPE = StyleReader.OPENXML_CONTENT_TYPE_PREFIX + "officedocument.vmlDrawing";
	private static final String COMMENTS_CONTENT_TYPE = StyleReader.OPENXML_CONTENT_TYPE_PREFIX + "officedocument.spreadsheetml.comments+xml";
	private static final String CHARTSHEET_CONTENT_TYPE = StyleReader.OPENXML_CONTENT_TYPE_PREFIX + "officedocument.spreadsheetml.chartsheet+xml";

	/** The names of the fill patterns, of the border styles and of the horizontal and vertical alignments by their numbers in a format. */
	private static final String[] PATTERNS = { "none", "solid", "mediumGray", "darkGray", "lightGray", "darkHorizontal", "darkVertical",
			"darkDown", "darkUp", "darkGrid", "darkTrellis", "lightHorizontal", "lightVertical", "lightDown", "lightUp", "lightGrid",
			"lightTrellis", "gray125", "gray0625" };
	private static final String[] BORDER_STYLES = { "none", "thin", "medium", "dashed", "dotted", "thick", "double", "hair",
			"mediumDashed", "dashDot", "mediumDashDot", "dashDotDot", "mediumDashDotDot", "slantDashDot" };
	private static final String[] H_ALIGNMENTS = { "general", "left", "center", "right", "fill", "justify", "centerContinuous",
			"distributed" };
	private static final String[] V_ALIGNMENTS = { "top", "center", "bottom", "justify", "distributed" };
	private static final String[] FILTER_OPERATORS = { null, "lessThan", "equal", "lessThanOrEqual", "greaterThan", "notEqual", "greaterThanOrEqual" };
	/** The types, operators and error styles of validation rules by their numbers in com.mirafen.DataValidation. */
	private static final String[] VALIDATION_TYPES = { "none", "whole", "decimal", "list", "date", "time", "textLength", "custom" };
	private static final String[] VALIDATION_OPERATORS = { "between", "notBetween", "equal", "notEqual", "greaterThan", "lessThan",
			"greaterThanOrEqual", "lessThanOrEqual" };
	private static final String[] ERROR_STYLES = { "stop", "warning", "information" };
	/** The types and operators of conditional formats and the kinds of the points of a data bar by their numbers in R.ConditionalFormat. */
	private static final String[] CF_TYPES = { null, "cellIs", "expression", "aboveAverage", "colorScale", "containsBlanks", "containsErrors",
			"containsText", "dataBar", "duplicateValues", "endsWith", "iconSet", "notContainsBlanks", "notContainsErrors", "notContainsText",
			"timePeriod", "top10", "uniqueValues", null, "beginsWith" };
	private static final String[] CF_OPERATORS = { null, "between", "notBetween", "equal", "notEqual", "greaterThan", "lessThan",
			"greaterThanOrEqual", "lessThanOrEqual", "beginsWith", "containsText", "endsWith", "notContains" };
	private static final String[] CFVO_TYPES = { "num", "min", "max", "percent", "formula", "percentile" };
	private static final String[] ICON_SETS = { "3Arrows", "3ArrowsGray", "3Flags", "3TrafficLights1", "3TrafficLights2", "3Signs", "3Symbols",
			"3Symbols2", "4Arrows", "4ArrowsGray", "4RedToBlack", "4Rating", "4TrafficLights", "5Arrows", "5ArrowsGray", "5Rating", "5Quarters" };

	private final Workbook book;
	/** Formulas and number formats go into the file in the notation that reads the same in every locale. */
	private final LocaleInfo fileLocale;

	/** The parts of styles.xml and the texts of sharedStrings.xml, each once, in the order of their indices. */
	private final LinkedHashMap<String, Integer> numFmts = new LinkedHashMap<>();
	private final LinkedHashMap<String, Integer> fonts = new LinkedHashMap<>();
	private final LinkedHashMap<String, Integer> fills = new LinkedHashMap<>();
	private final LinkedHashMap<String, Integer> borders = new LinkedHashMap<>();
	private final LinkedHashMap<String, Integer> cellXfs = new LinkedHashMap<>();
	private final LinkedHashMap<String, Integer> dxfs = new LinkedHashMap<>();
	private final LinkedHashMap<String, Integer> strings = new LinkedHashMap<>();
	/** The index in cellXfs of each format met so far. */
	private final IdentityHashMap<CellFormat, Integer> xfIndices = new IdentityHashMap<>();
	/** How many cells refer to a shared string. */
	private int stringRefs;

	public XlsxWriter(Workbook book)
	{
		this.book = book;
		fileLocale = book.getGroup().getBasicLocaleInfo(0x40000000);
		// The default format is xf 0 with font 0, fill 0 and border 0; fill 1 is the gray125 that
		// spreadsheet programs keep there.
		xfIndex(book.getDefaultFormat());
		fills.putIfAbsent("<fill><patternFill patternType=\"gray125\"/></fill>", 1);
	}

	/** Writes the package to output, which stays open. */
	public void write(OutputStream output) throws IOException, CellException
	{
		// The sheets are written first, as they gather the formats and the texts.
		int count = book.getSheetCount();
		String[] sheets = new String[count];
		for (int i = 0; i < count; i++)
			sheets[i] = writeSheet(book.getSheet(i));

		ZipOutputStream zip = new ZipOutputStream(output);
		StringWriter types = new StringWriter();
		types.write("<Types xmlns=\"" + StyleReader.CONTENT_TYPES_NS + "\">");
		types.write("<Default Extension=\"rels\" ContentType=\"" + StyleReader.RELATIONSHIPS_CONTENT_TYPE + "\"/>");
		types.write("<Default Extension=\"xml\" ContentType=\"" + StyleReader.XML_CONTENT_TYPE + "\"/>");
		types.write("<Default Extension=\"vml\" ContentType=\"" + VML_CONTENT_TYPE + "\"/>");
		// The images of the pictures, each once, numbered across the book, with the content type of each kind.
		IdentityHashMap<Blip, String> media = new IdentityHashMap<>();
		for (int i = 0; i < count; i++)
			for (PictureShape picture : pictures(book.getSheet(i)))
				media.putIfAbsent(picture.getBlip(), "image" + (media.size() + 1) + '.' + extension(picture.getBlip()));
		LinkedHashSet<String> extensions = new LinkedHashSet<>();
		for (String name : media.values())
		{
			String extension = name.substring(name.indexOf('.') + 1);
			if (extensions.add(extension))
				types.write("<Default Extension=\"" + extension + "\" ContentType=\"image/"
						+ (extension.equals("emf") || extension.equals("wmf") ? "x-" : "") + extension + "\"/>");
		}
		types.write(override(StyleReader.WORKBOOK_PATH, StyleReader.WORKBOOK_CONTENT_TYPE));
		for (int i = 0; i < count; i++)
			types.write(override("/xl/" + folder(book.getSheet(i)) + "/sheet" + (i + 1) + ".xml",
					book.getSheet(i).isChartSheet() ? CHARTSHEET_CONTENT_TYPE : StyleReader.WORKSHEET_CONTENT_TYPE));
		// Each sheet with charts, pictures or auto shapes has a drawing of its own; the charts are numbered across the book.
		int drawings = 0, charts = 0;
		for (int i = 0; i < count; i++)
			if (hasDrawing(book.getSheet(i)))
				types.write(override("/xl/drawings/drawing" + ++drawings + ".xml", DRAWING_CONTENT_TYPE));
		for (int i = 0; i < count; i++)
			for (ChartImpl chart : charts(book.getSheet(i)))
				types.write(override("/xl/charts/chart" + ++charts + ".xml", CHART_CONTENT_TYPE));
		// Each sheet with notes has a VML part of its own and a comments part, numbered across the book.
		int notes = 0;
		for (int i = 0; i < count; i++)
			if (!notes(book.getSheet(i)).isEmpty())
				types.write(override("/xl/comments" + ++notes + ".xml", COMMENTS_CONTENT_TYPE));
		types.write(override(StyleReader.STYLES_PATH, StyleReader.STYLES_CONTENT_TYPE));
		types.write(override(StyleReader.SHARED_STRINGS_PATH, StyleReader.SHARED_STRINGS_CONTENT_TYPE));
		types.write(override("/xl/theme/theme1.xml", StyleReader.OPENXML_CONTENT_TYPE_PREFIX + "officedocument.theme+xml"));
		types.write("</Types>");
		put(zip, StyleReader.CONTENT_TYPES_PATH, types.toString());

		put(zip, "/_rels/.rels", "<Relationships xmlns=\"" + PACKAGE_RELATIONSHIPS_NS + "\">"
				+ relationship(1, "officeDocument", StyleReader.WORKBOOK_PATH.substring(1)) + "</Relationships>");

		StringWriter rels = new StringWriter();
		rels.write("<Relationships xmlns=\"" + PACKAGE_RELATIONSHIPS_NS + "\">");
		for (int i = 0; i < count; i++)
			rels.write(relationship(i + 1, book.getSheet(i).isChartSheet() ? "chartsheet" : "worksheet", folder(book.getSheet(i)) + "/sheet" + (i + 1) + ".xml"));
		rels.write(relationship(count + 1, "styles", "styles.xml"));
		rels.write(relationship(count + 2, "sharedStrings", "sharedStrings.xml"));
		rels.write(relationship(count + 3, "theme", "theme/theme1.xml"));
		rels.write("</Relationships>");
		put(zip, StyleReader.WORKBOOK_RELS_PATH, rels.toString());

		put(zip, StyleReader.WORKBOOK_PATH, writeWorkbook());
		for (int i = 0; i < count; i++)
			put(zip, "/xl/" + folder(book.getSheet(i)) + "/sheet" + (i + 1) + ".xml", sheets[i]);
		drawings = 0;
		charts = 0;
		notes = 0;
		for (int i = 0; i < count; i++)
		{
			List<ChartImpl> sheetCharts = charts(book.getSheet(i));
			List<PictureShape> sheetPictures = pictures(book.getSheet(i));
			List<TextShape> sheetNotes = notes(book.getSheet(i));
			String links = linkRelationships(book.getSheet(i));
			if (!hasDrawing(book.getSheet(i)) && sheetNotes.isEmpty() && links.isEmpty())
				continue;
			// The drawing is rId1, the VML part and the comments part follow it.
			StringWriter sheetRels = new StringWriter();
			sheetRels.write("<Relationships xmlns=\"" + PACKAGE_RELATIONSHIPS_NS + "\">");
			if (hasDrawing(book.getSheet(i)))
				sheetRels.write(relationship(1, "drawing", "../drawings/drawing" + ++drawings + ".xml"));
			if (!sheetNotes.isEmpty())
			{
				int id = hasDrawing(book.getSheet(i)) ? 2 : 1;
				sheetRels.write(relationship(id, "vmlDrawing", "../drawings/vmlDrawing" + ++notes + ".vml")
						+ relationship(id + 1, "comments", "../comments" + notes + ".xml"));
				put(zip, "/xl/drawings/vmlDrawing" + notes + ".vml", writeVml(sheetNotes));
				put(zip, "/xl/comments" + notes + ".xml", writeComments(sheetNotes));
			}
			sheetRels.write(links + "</Relationships>");
			put(zip, "/xl/" + folder(book.getSheet(i)) + "/_rels/sheet" + (i + 1) + ".xml.rels", sheetRels.toString());
			if (!hasDrawing(book.getSheet(i)))
				continue;
			StringWriter drawing = new StringWriter(), drawingRels = new StringWriter();
			drawing.write("<xdr:wsDr xmlns:xdr=\"" + StyleReader.OPENXML_NS_PREFIX + "/drawingml/2006/spreadsheetDrawing\" xmlns:a=\""
					+ StyleReader.OPENXML_NS_PREFIX + "/drawingml/2006/main\">");
			drawingRels.write("<Relationships xmlns=\"" + PACKAGE_RELATIONSHIPS_NS + "\">");
			// The anchor of each chart, picture and shape, written below in the order of the drawing, the front last.
			Map<ShapeImpl, String> parts = new LinkedHashMap<>();
			for (int n = 0; n < sheetCharts.size(); n++)
			{
				StringWriter chart = new StringWriter();
				new ChartXmlWriter().SerializeChart(chart, sheetCharts.get(n));
				// SerializeChart writes its own XML declaration.
				zip.putNextEntry(new ZipEntry("xl/charts/chart" + ++charts + ".xml"));
				zip.write(chart.toString().getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
				drawingRels.write(relationship(n + 1, "chart", "../charts/chart" + charts + ".xml"));
				AnchorArea anchor = (AnchorArea) sheetCharts.get(n).getClientAnchorReadOnly();
				parts.put(sheetCharts.get(n), "<xdr:twoCellAnchor>" + cellAnchor("from", anchor.getCol1(), anchor.m_nC1, anchor.getRow1(), anchor.m_nR1)
						+ cellAnchor("to", anchor.getCol2(), anchor.m_nC2, anchor.getRow2(), anchor.m_nR2)
						+ "<xdr:graphicFrame macro=\"\"><xdr:nvGraphicFramePr><xdr:cNvPr id=\"" + (n + 2) + "\" name=\"Chart " + (n + 1)
						+ "\"/><xdr:cNvGraphicFramePr/></xdr:nvGraphicFramePr><xdr:xfrm><a:off x=\"0\" y=\"0\"/><a:ext cx=\"0\" cy=\"0\"/></xdr:xfrm>"
						+ "<a:graphic><a:graphicData uri=\"" + StyleReader.OPENXML_NS_PREFIX + "/drawingml/2006/chart\"><c:chart xmlns:c=\""
						+ StyleReader.OPENXML_NS_PREFIX + "/drawingml/2006/chart\" xmlns:r=\"" + StyleReader.RELATIONSHIPS_NS + "\" r:id=\"rId" + (n + 1)
						+ "\"/></a:graphicData></a:graphic></xdr:graphicFrame><xdr:clientData/></xdr:twoCellAnchor>");
			}
			// The pictures, each with the relationship of its image; their ids follow those of the charts.
			for (int n = 0; n < sheetPictures.size(); n++)
			{
				int id = sheetCharts.size() + n + 1;
				drawingRels.write(relationship(id, "image", "../media/" + media.get(sheetPictures.get(n).getBlip())));
				AnchorArea anchor = (AnchorArea) sheetPictures.get(n).getClientAnchorReadOnly();
				parts.put(sheetPictures.get(n), "<xdr:twoCellAnchor>" + cellAnchor("from", anchor.getCol1(), anchor.m_nC1, anchor.getRow1(), anchor.m_nR1)
						+ cellAnchor("to", anchor.getCol2(), anchor.m_nC2, anchor.getRow2(), anchor.m_nR2)
						+ "<xdr:pic><xdr:nvPicPr><xdr:cNvPr id=\"" + (id + 1) + "\" name=\"Picture " + (n + 1) + "\"/><xdr:cNvPicPr/></xdr:nvPicPr>"
						+ "<xdr:blipFill><a:blip xmlns:r=\"" + StyleReader.RELATIONSHIPS_NS + "\" r:embed=\"rId" + id + "\"/><a:stretch><a:fillRect/></a:stretch></xdr:blipFill>"
						+ "<xdr:spPr><a:xfrm><a:off x=\"0\" y=\"0\"/><a:ext cx=\"0\" cy=\"0\"/></a:xfrm><a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom></xdr:spPr>"
						+ "</xdr:pic><xdr:clientData/></xdr:twoCellAnchor>");
			}
			// The auto shapes: a text box is a rectangle that says so, each with its fill, line and text.
			List<AutoShape> sheetShapes = autoShapes(book.getSheet(i));
			for (int n = 0; n < sheetShapes.size(); n++)
			{
				AutoShape shape = sheetShapes.get(n);
				AnchorArea anchor = (AnchorArea) shape.getClientAnchorReadOnly();
				String geometry = shape.m_eShape == 3 ? "ellipse" : shape.m_eShape == 19 ? "arc" : shape.m_eShape == 20 ? "line" : "rect";
				parts.put(shape, "<xdr:twoCellAnchor>" + cellAnchor("from", anchor.getCol1(), anchor.m_nC1, anchor.getRow1(), anchor.m_nR1)
						+ cellAnchor("to", anchor.getCol2(), anchor.m_nC2, anchor.getRow2(), anchor.m_nR2)
						+ "<xdr:sp macro=\"\" textlink=\"\"><xdr:nvSpPr><xdr:cNvPr id=\"" + (sheetCharts.size() + sheetPictures.size() + n + 2) + "\" name=\"Shape " + (n + 1)
						+ "\"/><xdr:cNvSpPr" + (shape.m_eShape == 202 ? " txBox=\"1\"" : "") + "/></xdr:nvSpPr><xdr:spPr><a:xfrm" + (shape.m_bFlipH ? " flipH=\"1\"" : "")
						+ (shape.m_bFlipV ? " flipV=\"1\"" : "") + "><a:off x=\"0\" y=\"0\"/><a:ext cx=\"0\" cy=\"0\"/></a:xfrm><a:prstGeom prst=\"" + geometry
						+ "\"><a:avLst/></a:prstGeom>" + fill(shape.getBool((short) 443), shape.getInt((short) 385)) + "<a:ln>"
						+ fill(shape.getBool((short) 447), shape.getInt((short) 448)) + "</a:ln></xdr:spPr>" + (shape.getText() != null ? textBody(shape.getText()) : "")
						+ "</xdr:sp><xdr:clientData/></xdr:twoCellAnchor>");
			}
			for (int n = 0; n < book.getSheet(i).getDrawingImpl().getShapeCount(); n++)
			{
				String part = parts.remove(book.getSheet(i).getDrawingImpl().getShapeImpl(n));
				if (part != null)
					drawing.write(part);
			}
			for (String part : parts.values())
				drawing.write(part);
			drawing.write("</xdr:wsDr>");
			drawingRels.write("</Relationships>");
			put(zip, "/xl/drawings/drawing" + drawings + ".xml", drawing.toString());
			put(zip, "/xl/drawings/_rels/drawing" + drawings + ".xml.rels", drawingRels.toString());
		}
		for (Map.Entry<Blip, String> image : media.entrySet())
		{
			zip.putNextEntry(new ZipEntry("xl/media/" + image.getValue()));
			zip.write(image.getKey().getData());
			zip.closeEntry();
		}
		put(zip, StyleReader.STYLES_PATH, writeStyles());
		put(zip, "/xl/theme/theme1.xml", writeTheme());
		put(zip, StyleReader.SHARED_STRINGS_PATH, "<sst xmlns=\"" + StyleReader.SPREADSHEET_NS + "\" count=\"" + stringRefs
				+ "\" uniqueCount=\"" + strings.size() + "\">" + String.join("", strings.keySet()) + "</sst>");
		zip.finish();
	}

	/** The folder of the part of the sheet: a chart sheet is a chartsheet part. */
	private static String folder(Worksheet sheet)
	{
		return sheet.isChartSheet() ? "chartsheets" : "worksheets";
	}

	/** The charts on the drawing of the sheet, in the order of its shapes. */
	private static List<ChartImpl> charts(Worksheet sheet)
	{
		List<ChartImpl> charts = new ArrayList<>();
		if (sheet.hasDrawing())
			for (int i = 0; i < sheet.getDrawingImpl().getShapeCount(); i++)
				if (sheet.getDrawingImpl().getShapeImpl(i) instanceof ChartImpl)
					charts.add((ChartImpl) sheet.getDrawingImpl().getShapeImpl(i));
		return charts;
	}

	/** The pictures on the drawing of the sheet whose images a file can hold, in the order of its shapes. */
	private static List<PictureShape> pictures(Worksheet sheet)
	{
		List<PictureShape> pictures = new ArrayList<>();
		if (sheet.hasDrawing())
			for (int i = 0; i < sheet.getDrawingImpl().getShapeCount(); i++)
				if (sheet.getDrawingImpl().getShapeImpl(i) instanceof PictureShape
						&& extension(((PictureShape) sheet.getDrawingImpl().getShapeImpl(i)).getBlip()) != null)
					pictures.add((PictureShape) sheet.getDrawingImpl().getShapeImpl(i));
		return pictures;
	}

	/** The auto shapes on the drawing of the sheet that files hold: rectangles, ovals, arcs, lines and text boxes, in the order of its shapes. */
	private static List<AutoShape> autoShapes(Worksheet sheet)
	{
		List<AutoShape> shapes = new ArrayList<>();
		if (sheet.hasDrawing())
			for (int i = 0; i < sheet.getDrawingImpl().getShapeCount(); i++)
			{
				drawing.escher.ShapeImpl shape = sheet.getDrawingImpl().getShapeImpl(i);
				if (shape instanceof AutoShape && !shape.isTransient() && ((AutoShape) shape).getVertices() == null
						&& (shape.m_eShape == 1 || shape.m_eShape == 3 || shape.m_eShape == 19 || shape.m_eShape == 20 || shape.m_eShape == 202))
					shapes.add((AutoShape) shape);
			}
		return shapes;
	}

	/** Whether the sheet has a drawing part: it has charts, pictures or auto shapes. */
	private static boolean hasDrawing(Worksheet sheet)
	{
		return !charts(sheet).isEmpty() || !pictures(sheet).isEmpty() || !autoShapes(sheet).isEmpty();
	}

	/** A DrawingML fill of the OfficeArt colour where it is shown, otherwise none. */
	private String fill(boolean shown, int colour)
	{
		return shown ? "<a:solidFill><a:srgbClr val=\"" + String.format("%06X", ShapeUtil.getRGB(book.getPalette(), colour, 0)) + "\"/></a:solidFill>" : "<a:noFill/>";
	}

	/** The text body of a shape: a paragraph for each line of its text. */
	private static String textBody(String text)
	{
		StringBuilder body = new StringBuilder("<xdr:txBody><a:bodyPr/><a:lstStyle/>");
		for (String line : text.split("\n", -1))
			body.append(line.isEmpty() ? "<a:p/>" : "<a:p><a:r><a:t>" + XmlEncoder.encodeXML(line) + "</a:t></a:r></a:p>");
		return body.append("</xdr:txBody>").toString();
	}

	/** The extension of the image file of the blip by its format, or null where it has no data or a format files do not hold. */
	private static String extension(Blip blip)
	{
		ImageFormat format = blip == null || blip.getData() == null ? null : blip.getFormat();
		return format == ImageFormat.ePNG ? "png" : format == ImageFormat.eJPEG ? "jpeg" : format == ImageFormat.eDIB ? "bmp"
				: format == ImageFormat.eEMF ? "emf" : format == ImageFormat.eWMF ? "wmf" : format == ImageFormat.ePICT ? "pict" : null;
	}

	/** The notes of the cells of the sheet, in the order of the shapes of its drawing. */
	private static List<TextShape> notes(Worksheet sheet)
	{
		List<TextShape> notes = new ArrayList<>();
		if (sheet.hasDrawing())
			for (int i = 0; i < sheet.getDrawingImpl().getShapeCount(); i++)
				if (sheet.getDrawingImpl().getShapeImpl(i) instanceof TextShape && sheet.getDrawingImpl().getShapeImpl(i).m_eShape == 4)
					notes.add((TextShape) sheet.getDrawingImpl().getShapeImpl(i));
		return notes;
	}

	/** The VML part of the notes: a note shape for each, with the cell it belongs to and its anchor. */
	private static String writeVml(List<TextShape> notes)
	{
		StringWriter writer = new StringWriter();
		writer.write("<xml xmlns:v=\"urn:schemas-microsoft-com:vml\" xmlns:o=\"urn:schemas-microsoft-com:office:office\" xmlns:x=\"urn:schemas-microsoft-com:office:excel\">");
		for (TextShape note : notes)
			new VmlNoteSerializer().Serialize(writer, note, new ShapeWriteContext());
		writer.write("</xml>");
		return writer.toString();
	}

	/** The comments part: the authors, each once, and the text of each note with the cell it belongs to. */
	private static String writeComments(List<TextShape> notes)
	{
		LinkedHashMap<String, Integer> authors = new LinkedHashMap<>();
		StringWriter list = new StringWriter();
		for (TextShape note : notes)
		{
			TextRun ref = new TextRun();
			RefFormatter.formatRCNr(note.getRow(), note.getCol(), false, false, ref);
			int author = index(authors, "<author>" + XmlEncoder.encodeXML(note.getAuthor() != null ? note.getAuthor() : "") + "</author>");
			list.write("<comment ref=\"" + ref + "\" authorId=\"" + author + "\"><text>" + textElement(note.getText() != null ? note.getText() : "")
					+ "</text></comment>");
		}
		return "<comments xmlns=\"" + StyleReader.SPREADSHEET_NS + "\"><authors>" + String.join("", authors.keySet()) + "</authors><commentList>" + list
				+ "</commentList></comments>";
	}

	/** A corner of a twoCellAnchor: its column and row with the offsets into them, kept in twips and written in EMUs. */
	private static String cellAnchor(String corner, int col, int colOffset, int row, int rowOffset)
	{
		return "<xdr:" + corner + "><xdr:col>" + col + "</xdr:col><xdr:colOff>" + colOffset * 635L + "</xdr:colOff><xdr:row>" + row
				+ "</xdr:row><xdr:rowOff>" + rowOffset * 635L + "</xdr:rowOff></xdr:" + corner + '>';
	}

	private static void put(ZipOutputStream zip, String path, String xml) throws IOException
	{
		zip.putNextEntry(new ZipEntry(path.substring(1)));
		zip.write((XML_HEADER + xml).getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	private static String override(String path, String contentType)
	{
		return "<Override PartName=\"" + path + "\" ContentType=\"" + contentType + "\"/>";
	}

	private static String relationship(int id, String type, String target)
	{
		return "<Relationship Id=\"rId" + id + "\" Type=\"" + StyleReader.RELATIONSHIPS_NS + '/' + type + "\" Target=\"" + target + "\"/>";
	}

	/** workbook.xml: the sheets with their states, and the defined names. */
	private String writeWorkbook() throws CellException
	{
		StringWriter writer = new StringWriter();
		writer.write("<workbook xmlns=\"" + StyleReader.SPREADSHEET_NS + "\" xmlns:r=\"" + StyleReader.RELATIONSHIPS_NS + "\">" + writeWorkbookProtection()
				+ "<bookViews><workbookView activeTab=\"" + book.getSheet(0).getShownViewInfo().getBookView().getActiveSheetIndex() + "\"/></bookViews><sheets>");
		for (int i = 0; i < book.getSheetCount(); i++)
		{
			Worksheet sheet = book.getSheet(i);
			int state = sheet.getHiddenState();
			writer.write("<sheet name=\"" + XmlEncoder.encodeXML(sheet.getName()) + "\" sheetId=\"" + (i + 1) + '"'
					+ (state == 0 ? "" : state == 1 ? " state=\"hidden\"" : " state=\"veryHidden\"") + " r:id=\"rId" + (i + 1) + "\"/>");
		}
		writer.write("</sheets>");
		StringWriter names = new StringWriter();
		for (int i = 0; i < book.getDefinedNameCount(); i++)
		{
			DefinedName name = book.getDefinedName(i);
			if (name.getFormula() == null)
				continue;
			names.write("<definedName name=\"" + (isBuiltInName(name.getName()) ? "_xlnm." : "") + XmlEncoder.encodeXML(name.getName()) + '"');
			for (int sheet = 0; sheet < book.getSheetCount(); sheet++)
				if (book.getSheet(sheet) == name.m_sheet)
					names.write(" localSheetId=\"" + sheet + '"');
			if (name.isHidden())
				names.write(" hidden=\"1\"");
			names.write('>' + XmlEncoder.encodeXML(book.getCalcEngine().unparse(name.getFormula(), book, name.m_sheet, 0, 0, fileLocale).toString())
					+ "</definedName>");
		}
		if (names.getBuffer().length() > 0)
			writer.write("<definedNames>" + names + "</definedNames>");
		writer.write("</workbook>");
		return writer.toString();
	}

	/** Files name the names that the book defines itself, such as Print_Area, with _xlnm. in front. */
	private static boolean isBuiltInName(String name)
	{
		for (int type = 0; type < 14; type++)
			if (DefinedName.getBuiltInName(type).equalsIgnoreCase(name))
				return true;
		return false;
	}

	/** A worksheet part: the default sizes, the columns, the rows with their cells, and the merged cells. */
	private String writeSheet(Worksheet sheet) throws CellException
	{
		// A chart sheet holds no cells: its view and the drawing of its chart, rId1 as on a worksheet.
		if (sheet.isChartSheet())
			return "<chartsheet xmlns=\"" + StyleReader.SPREADSHEET_NS + "\" xmlns:r=\"" + StyleReader.RELATIONSHIPS_NS + "\"><sheetPr/>"
					+ "<sheetViews><sheetView workbookViewId=\"0\"/></sheetViews>" + (hasDrawing(sheet) ? "<drawing r:id=\"rId1\"/>" : "") + "</chartsheet>";
		StringWriter writer = new StringWriter();
		writer.write("<worksheet xmlns=\"" + StyleReader.SPREADSHEET_NS + "\" xmlns:r=\"" + StyleReader.RELATIONSHIPS_NS + "\">");
		writer.write(writeSheetPr(sheet));
		int lastRow = sheet.getLastRow();
		if (lastRow >= 0)
		{
			TextRun ref = new TextRun();
			RefFormatter.formatArea(0, 0, lastRow, Math.max(sheet.getLastCol(), 0), false, false, false, false, false, ref);
			writer.write("<dimension ref=\"" + ref + "\"/>");
		}
		writer.write(writeSheetViews(sheet));

		DimensionInfo rows = sheet.m_rowInfo;
		DimensionInfo cols = sheet.m_colInfo;
		writer.write("<sheetFormatPr defaultColWidth=\"" + number(charWidth(sheet, cols.defaultSize)) + "\" defaultRowHeight=\""
				+ number(rows.defaultSize / 20.0) + '"' + (rows.defaultAutoSize ? "" : " customHeight=\"1\"") + "/>");

		StringWriter colsXml = new StringWriter();
		int first = 0;
		for (DimensionEntry entry = cols.getFirstEntry(); entry != null; first = entry.lastRC + 1, entry = entry.next)
		{
			int style = xfIndex(entry.format);
			if (entry.size == cols.defaultSize && !entry.hidden && entry.level == 0 && style == 0)
				continue;
			colsXml.write("<col min=\"" + (first + 1) + "\" max=\"" + (entry.lastRC + 1) + "\" width=\"" + number(charWidth(sheet, entry.size)) + '"'
					+ (style != 0 ? " style=\"" + style + '"' : "") + (entry.size != cols.defaultSize ? " customWidth=\"1\"" : "")
					+ (entry.hidden ? " hidden=\"1\"" : "") + (entry.level != 0 ? " outlineLevel=\"" + entry.level + '"' : "") + "/>");
		}
		if (colsXml.getBuffer().length() > 0)
			writer.write("<cols>" + colsXml + "</cols>");

		// Rows go out when they hold cells or have a size, format, outline level or hidden state of their own.
		int end = lastRow;
		for (DimensionEntry entry = rows.getFirstEntry(); entry != null; entry = entry.next)
			if (!isDefaultRow(rows, entry))
				end = Math.max(end, entry.lastRC);
		writer.write("<sheetData>");
		DimensionEntry entry = rows.getFirstEntry();
		for (int r = 0; r <= end; r++)
		{
			while (entry.lastRC < r)
				entry = entry.next;
			String cells = writeCells(sheet, r);
			boolean custom = !isDefaultRow(rows, entry);
			if (cells.isEmpty() && !custom)
				continue;
			writer.write("<row r=\"" + (r + 1) + '"');
			if (custom)
			{
				int style = xfIndex(entry.format);
				if (style != 0)
					writer.write(" s=\"" + style + "\" customFormat=\"1\"");
				if (!entry.autoSize)
					writer.write(" ht=\"" + number(entry.size / 20.0) + "\" customHeight=\"1\"");
				if (entry.hidden)
					writer.write(" hidden=\"1\"");
				if (entry.level != 0)
					writer.write(" outlineLevel=\"" + entry.level + '"');
			}
			writer.write(cells.isEmpty() ? "/>" : '>' + cells + "</row>");
		}
		writer.write("</sheetData>");
		writer.write(writeSheetProtection(sheet));
		if (sheet.hasDataFilter() && sheet.getDataFilter().getAutoFilterCount() > 0 && sheet.getDataFilter().getAutoFilterRef() != null)
			writer.write(writeAutoFilter(sheet.getDataFilter()));

		StringWriter merged = new StringWriter();
		int mergedCount = 0;
		app.gfx.RTree.Iterator iterator = sheet.getMergedCellsIterator();
		while (iterator.next())
		{
			RangeAnchor anchor = (RangeAnchor) iterator.get();
			TextRun ref = new TextRun();
			RefFormatter.formatArea(anchor.getRow1(), anchor.getCol1(), anchor.getRow2(), anchor.getCol2(), false, false, false, false, false, ref);
			merged.write("<mergeCell ref=\"" + ref + "\"/>");
			mergedCount++;
		}
		if (mergedCount > 0)
			writer.write("<mergeCells count=\"" + mergedCount + "\">" + merged + "</mergeCells>");
		writer.write(writeConditionalFormats(sheet));
		writer.write(writeValidations(sheet) + writeHyperlinks(sheet));
		writer.write(writePageSetup(sheet));
		if (hasDrawing(sheet))
			writer.write("<drawing r:id=\"rId1\"/>");
		if (!notes(sheet).isEmpty())
			writer.write("<legacyDrawing r:id=\"rId" + (hasDrawing(sheet) ? 2 : 1) + "\"/>");
		writer.write("</worksheet>");
		return writer.toString();
	}

	/**
	 * The autoFilter over the sheet's _FilterDatabase, with a filterColumn for each column that has
	 * criteria: its ten best or worst, the items it shows, or one or two comparisons.
	 */
	private static String writeAutoFilter(DataFilter filter)
	{
		StringWriter writer = new StringWriter();
		CellRange range = filter.getAutoFilterRef();
		TextRun ref = new TextRun();
		RefFormatter.formatArea(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), false, false, false, false, false, ref);
		writer.write("<autoFilter ref=\"" + ref + "\">");
		for (int i = 0; i < filter.getAutoFilterCount(); i++)
		{
			AutoFilterCriteria criteria = filter.getAutoFilter(i);
			if (criteria.isTopTenFilter())
				writer.write("<filterColumn colId=\"" + i + "\"><top10" + (criteria.isTop() ? "" : " top=\"0\"") + (criteria.isPercent() ? " percent=\"1\"" : "")
						+ " val=\"" + criteria.getTopValue() + "\"/></filterColumn>");
			else if (criteria.getFilterType() == 2 && criteria.getSelTexts() != null)
			{
				// The "(Blanks)" item of the list is the blank attribute of the file.
				StringWriter items = new StringWriter();
				boolean blank = false;
				for (String text : criteria.getSelTexts())
					if (text.equalsIgnoreCase("(Blanks)"))
						blank = true;
					else
						items.write("<filter val=\"" + XmlEncoder.encodeXML(text) + "\"/>");
				writer.write("<filterColumn colId=\"" + i + "\"><filters" + (blank ? " blank=\"1\"" : "") + '>' + items + "</filters></filterColumn>");
			}
			else if (!criteria.isNullValue())
			{
				boolean two = criteria.getSecondOperation() != 0;
				writer.write("<filterColumn colId=\"" + i + "\"><customFilters" + (two && criteria.isAndOperation() ? " and=\"1\"" : "") + '>'
						+ customFilter(criteria.getFirstOperation(), criteria.getFirstFilterValue())
						+ (two ? customFilter(criteria.getSecondOperation(), criteria.getSecondFilterValue()) : "") + "</customFilters></filterColumn>");
			}
		}
		writer.write("</autoFilter>");
		return writer.toString();
	}

	/** A comparison of a filter column, none for operator 0; the book numbers the operators from 1, as <, =, <=, >, <>, >=. */
	private static String customFilter(int operator, String value)
	{
		return operator == 0 ? "" : "<customFilter operator=\"" + FILTER_OPERATORS[operator] + "\" val=\"" + XmlEncoder.encodeXML(value != null ? value : "") + "\"/>";
	}

	/**
	 * The sheetViews part: what the first view of the book shows of the sheet, its top left cell and
	 * zoom, its frozen or split panes and the selection of the active pane.
	 */
	private String writeSheetViews(Worksheet sheet)
	{
		SheetViewInfo info = sheet.getShownViewInfo();
		String[] corners = { "bottomRight", "topRight", "bottomLeft", "topLeft" };
		StringWriter writer = new StringWriter();
		writer.write("<sheetViews><sheetView");
		if (info.isShowFormulas())
			writer.write(" showFormulas=\"1\"");
		if (!info.isShowGridLines())
			writer.write(" showGridLines=\"0\"");
		// Files have one switch for both headings: they show where both show.
		if (!info.isShowRowHeading() || !info.isShowColHeading())
			writer.write(" showRowColHeaders=\"0\"");
		if (!info.isShowZeroValues())
			writer.write(" showZeros=\"0\"");
		if (info.getBookView().isSheetSelected(sheet.getSheetNumber()))
			writer.write(" tabSelected=\"1\"");
		if (!info.isShowOutlineSymbols())
			writer.write(" showOutlineSymbols=\"0\"");
		if (info.getTopRowInUpperPane() != 0 || info.getLeftColInLeftPane() != 0)
			writer.write(" topLeftCell=\"" + cellRef(info.getTopRowInUpperPane(), info.getLeftColInLeftPane()) + '"');
		// 0 and -1 fit a chart sheet to the window, for which files have no zoom.
		if (info.getScale() > 0 && info.getScale() != 100)
			writer.write(" zoomScale=\"" + info.getScale() + '"');
		writer.write(" workbookViewId=\"0\">");
		// Frozen panes are split at rows and columns, others at twips; the top left cell is that of the bottom right pane.
		if (info.isSplit())
			writer.write("<pane" + (info.isSplitX() ? " xSplit=\"" + info.getSplitX() + '"' : "") + (info.isSplitY() ? " ySplit=\"" + info.getSplitY() + '"' : "")
					+ " topLeftCell=\"" + cellRef(info.getTopRowInLowerPane(), info.getLeftColInRightPane()) + "\" activePane=\"" + corners[info.getActivePane()]
					+ "\" state=\"" + (!info.isFrozenPanes() ? "split" : info.isFrozenWithoutSplit() ? "frozen" : "frozenSplit") + "\"/>");
		Selection selection = info.getSelection();
		ConstCellRange area = selection.getArea();
		TextRun sqref = new TextRun();
		RefFormatter.formatArea(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), false, false, false, false, false, sqref);
		writer.write("<selection" + (info.isSplit() ? " pane=\"" + corners[info.getActivePane()] + '"' : "") + " activeCell=\""
				+ cellRef(selection.getActiveRow(), selection.getActiveCol()) + "\" sqref=\"" + sqref + "\"/></sheetView></sheetViews>");
		return writer.toString();
	}

	private static String cellRef(int row, int col)
	{
		TextRun ref = new TextRun();
		RefFormatter.formatRCNr(row, col, false, false, ref);
		return ref.toString();
	}

	/** The sheetPr part: the colour of the tab and whether the print fits the pages; empty where neither is set. */
	private static String writeSheetPr(Worksheet sheet)
	{
		String tab = sheet.getSheetTabColor() > 0 ? "<tabColor indexed=\"" + sheet.getSheetTabColor() + "\"/>" : "";
		String fit = sheet.getPrintInfo().isFitToPage() ? "<pageSetUpPr fitToPage=\"1\"/>" : "";
		return tab.isEmpty() && fit.isEmpty() ? "" : "<sheetPr>" + tab + fit + "</sheetPr>";
	}

	/**
	 * The print settings of the sheet: the grid lines, headings and centring, the margins in inches,
	 * the paper, scale, page order and orientation, and the headers and footers.
	 */
	private static String writePageSetup(Worksheet sheet)
	{
		SheetLayout layout = sheet.getPrintInfo();
		StringWriter writer = new StringWriter();
		// Files have one switch for both headings: they print where both print.
		String options = (layout.isHCenter() ? " horizontalCentered=\"1\"" : "") + (layout.isVCenter() ? " verticalCentered=\"1\"" : "")
				+ (layout.isShowRowHeading() && layout.isShowColHeading() ? " headings=\"1\"" : "") + (layout.isShowGridLines() ? " gridLines=\"1\"" : "");
		if (!options.isEmpty())
			writer.write("<printOptions" + options + "/>");
		writer.write("<pageMargins left=\"" + number(layout.getLeftPageMargin()) + "\" right=\"" + number(layout.getRightPageMargin()) + "\" top=\""
				+ number(layout.getTopPageMargin()) + "\" bottom=\"" + number(layout.getBottomPageMargin()) + "\" header=\""
				+ number(layout.getHeaderPageMargin()) + "\" footer=\"" + number(layout.getFooterPageMargin()) + "\"/>");
		writer.write("<pageSetup paperSize=\"" + layout.getPaperSize() + "\" scale=\"" + layout.getScale() + "\" firstPageNumber=\""
				+ layout.getFirstPageNumber() + "\" fitToWidth=\"" + layout.getFitToWidth() + "\" fitToHeight=\"" + layout.getFitToHeight()
				+ "\" pageOrder=\"" + (layout.isLeftToRight() ? "overThenDown" : "downThenOver") + "\" orientation=\""
				+ (layout.isLandscape() ? "landscape" : "portrait") + '"' + (layout.isNoColor() ? " blackAndWhite=\"1\"" : "")
				+ (layout.isAutoPageNumbering() ? "" : " useFirstPageNumber=\"1\"") + "/>");
		// The switches of the headers and footers go out where they are on, as a sheet without them has them off.
		SheetLayout.OOHeaderFooter headerFooter = layout.getHeaderFooter();
		String texts = headerFooterText("oddHeader", layout.getHeader()) + headerFooterText("oddFooter", layout.getFooter())
				+ headerFooterText("evenHeader", headerFooter.evenHeader) + headerFooterText("evenFooter", headerFooter.evenFooter)
				+ headerFooterText("firstHeader", headerFooter.firstHeader) + headerFooterText("firstFooter", headerFooter.firstFooter);
		String switches = (headerFooter.differentOddEven ? " differentOddEven=\"1\"" : "") + (headerFooter.differentFirst ? " differentFirst=\"1\"" : "")
				+ (headerFooter.scaleWithDoc ? " scaleWithDoc=\"1\"" : "") + (headerFooter.alignWithMargins ? " alignWithMargins=\"1\"" : "");
		if (!texts.isEmpty() || !switches.isEmpty())
			writer.write("<headerFooter" + switches + '>' + texts + "</headerFooter>");
		return writer.toString();
	}

	/** A header or footer with its &amp;L, &amp;C and &amp;R sections; empty where there is none. */
	private static String headerFooterText(String element, String text)
	{
		return text == null || text.isEmpty() ? "" : '<' + element + '>' + XmlEncoder.encodeXML(text) + "</" + element + '>';
	}

	/**
	 * The conditional formats of the sheet, each group over its areas with its rules in the order in
	 * which they are tried; the formulas are relative to the top left cell of the areas, as the book
	 * reads them back, and the format of a rule is a differential format in styles.xml.
	 */
	private String writeConditionalFormats(Worksheet sheet) throws CellException
	{
		StringWriter writer = new StringWriter();
		int priority = 0;
		for (int i = 0; i < sheet.getConditionalFormatInfoCount(); i++)
		{
			ConditionalFormatInfo info = sheet.getConditionalFormatInfo(i);
			if (info.getAreaCount() == 0)
				continue;
			TextRun sqref = new TextRun();
			int top = Integer.MAX_VALUE, left = Integer.MAX_VALUE;
			for (int n = 0; n < info.getAreaCount(); n++)
			{
				ConstCellRange area = info.getAreaConst(n);
				if (n > 0)
					sqref.append(' ');
				RefFormatter.formatArea(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), false, false, false, false, false, sqref);
				top = Math.min(top, area.getRow1());
				left = Math.min(left, area.getCol1());
			}
			StringWriter rules = new StringWriter();
			for (int n = 0; n < info.getConditionalFormatCount(); n++)
			{
				ConditionalFormat rule = info.getConditionalFormat(n);
				// A rule without a condition has no type in files.
				if (rule.getType() <= 0 || rule.getType() >= CF_TYPES.length || CF_TYPES[rule.getType()] == null)
					continue;
				rules.write("<cfRule type=\"" + CF_TYPES[rule.getType()] + '"');
				if (rule.getCellFormat() != null || rule.getCustomFormat() != null)
					rules.write(" dxfId=\"" + index(dxfs, dxf(rule)) + '"');
				rules.write(" priority=\"" + ++priority + '"');
				if (rule.getOperator() > 0 && rule.getOperator() < CF_OPERATORS.length)
					rules.write(" operator=\"" + CF_OPERATORS[rule.getOperator()] + '"');
				rules.write(attribute("text", rule.getContainText()) + '>');
				String formula1 = rule.getFormula1(top, left), formula2 = rule.getFormula2(top, left);
				if (formula1 != null)
					rules.write("<formula>" + XmlEncoder.encodeXML(formula1) + "</formula>");
				if (formula2 != null)
					rules.write("<formula>" + XmlEncoder.encodeXML(formula2) + "</formula>");
				if (rule.getType() == 8)
				{
					DataBarFormat bar = rule.getDatabar();
					rules.write("<dataBar minLength=\"" + bar.getPercentMin() + "\" maxLength=\"" + bar.getPercentMax() + '"'
							+ (bar.getShowValue() ? "" : " showValue=\"0\"") + '>' + cfvo(bar.getMinPoint()) + cfvo(bar.getMaxPoint())
							+ "<color rgb=\"" + String.format("%08X", bar.getBarColor().getRGB()) + "\"/></dataBar>");
				}
				// A colour scale lists its points, then their colours in the same order.
				if (rule.getType() == 4)
				{
					rules.write("<colorScale>");
					for (Object point : rule.getColorScale().getCriteria())
						rules.write(cfvo((CfvoCriterion) point));
					for (Object point : rule.getColorScale().getCriteria())
						rules.write("<color rgb=\"" + String.format("%08X", ((ColorCriterion) point).getFormatColor().getRGB()) + "\"/>");
					rules.write("</colorScale>");
				}
				if (rule.getType() == 11)
				{
					IconSetRule icons = rule.getIconSet();
					rules.write("<iconSet iconSet=\"" + ICON_SETS[icons.getIconSet()] + '"' + (icons.isPercentileValues() ? " percent=\"1\"" : "")
							+ (icons.isReverseOrder() ? " reverse=\"1\"" : "") + (icons.isShowIconOnly() ? " showValue=\"0\"" : "") + '>');
					for (CfvoCriterion point : icons.getIconCriteria())
						rules.write(cfvo(point));
					rules.write("</iconSet>");
				}
				rules.write("</cfRule>");
			}
			if (rules.getBuffer().length() > 0)
				writer.write("<conditionalFormatting sqref=\"" + sqref + "\">" + rules + "</conditionalFormatting>");
		}
		return writer.toString();
	}

	/** A point of a data bar, colour scale or icon set. */
	private static String cfvo(CfvoCriterion point)
	{
		return "<cfvo type=\"" + CFVO_TYPES[point.getType()] + '"' + attribute("val", point.getValue()) + "/>";
	}

	/**
	 * The differential format of a condition: the parts that its format sets, each as the book
	 * reads it back. A solid fill keeps its colour in bgColor, and every side of a border has a style.
	 */
	private String dxf(ConditionalFormat rule)
	{
		CellFormat format = XlsWriter.conditionFormat(book, rule);
		StringWriter writer = new StringWriter();
		writer.write("<dxf>");
		if (format.m_bUseFont)
		{
			Font font = format.m_font;
			writer.write("<font>" + (font.m_bBold ? "<b/>" : "") + (font.m_bItalic ? "<i/>" : "") + (font.m_bStrikeout ? "<strike/>" : "")
					+ (font.m_bUnderline ? "<u/>" : ""));
			FontIndex color = font.getColor();
			if (color != null && !(color.isIndexOnly() && color.getIndex() == 0))
				StyleReader.SerializeColor(writer, "color", color);
			writer.write("</font>");
		}
		if (format.m_bUseFormat)
		{
			TextRun code = new TextRun();
			format.m_valueFormat.unparse(book.getGroup(), fileLocale, code);
			writer.write("<numFmt numFmtId=\"" + numFmtId(format.m_valueFormat) + "\" formatCode=\"" + XmlEncoder.encodeXML(code.toString()) + "\"/>");
		}
		if (format.m_bUsePattern)
		{
			int pattern = format.m_nFillPattern;
			writer.write("<fill><patternFill patternType=\"" + (pattern >= 0 && pattern < PATTERNS.length ? PATTERNS[pattern] : "none") + "\">");
			FontIndex fore = pattern == 1 ? format.m_nBGColor : format.m_nFGColor, back = pattern == 1 ? format.m_nFGColor : format.m_nBGColor;
			if (fore != null)
				StyleReader.SerializeColor(writer, "fgColor", fore);
			if (back != null)
				StyleReader.SerializeColor(writer, "bgColor", back);
			writer.write("</patternFill></fill>");
		}
		if (format.m_bUseAlignmentAndWrap)
			writer.write("<alignment" + alignment(format) + "/>");
		if (format.m_bUseBorder)
		{
			Border border = format.m_border;
			writer.write("<border>");
			dxfBorderSide(writer, "left", border.m_nLeftStyle, border.m_nLeftColor);
			dxfBorderSide(writer, "right", border.m_nRightStyle, border.m_nRightColor);
			dxfBorderSide(writer, "top", border.m_nTopStyle, border.m_nTopColor);
			dxfBorderSide(writer, "bottom", border.m_nBottomStyle, border.m_nBottomColor);
			writer.write("</border>");
		}
		writer.write("</dxf>");
		return writer.toString();
	}

	// A side without a border is written with style "none".
	private static void dxfBorderSide(StringWriter writer, String side, int style, FontIndex color)
	{
		if (style > 0 && style < BORDER_STYLES.length)
			borderSide(writer, side, style, color);
		else
			writer.write('<' + side + " style=\"none\"/>");
	}

	/**
	 * The rules of the sheet over their areas, their formulas as the book reads them back. The sheet
	 * refuses a bad entry into each, so each shows its error; an emptied cell passes.
	 */
	private static String writeValidations(Worksheet sheet)
	{
		StringWriter rules = new StringWriter();
		int count = 0;
		for (int i = 0; i < sheet.getValidationCount(); i++)
		{
			core.DataValidationImpl validation = sheet.getValidation(i);
			if (validation.getAreaCount() == 0)
				continue;
			count++;
			TextRun sqref = new TextRun();
			for (int n = 0; n < validation.getAreaCount(); n++)
			{
				CellArea area = validation.getArea(n);
				if (n > 0)
					sqref.append(' ');
				RefFormatter.formatArea(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), false, false, false, false, false, sqref);
			}
			boolean prompt = validation.getPromtBoxTitle() != null || validation.getPromtBoxText() != null;
			rules.write("<dataValidation" + (validation.getType() != 0 ? " type=\"" + VALIDATION_TYPES[validation.getType()] + '"' : "")
					+ (validation.getErrorStyle() != 0 ? " errorStyle=\"" + ERROR_STYLES[validation.getErrorStyle()] + '"' : "")
					+ (validation.getOperator() != 0 ? " operator=\"" + VALIDATION_OPERATORS[validation.getOperator()] + '"' : "")
					+ " allowBlank=\"1\"" + (prompt ? " showInputMessage=\"1\"" : "") + " showErrorMessage=\"1\""
					+ attribute("errorTitle", validation.getErrorBoxTitle()) + attribute("error", validation.getErrorBoxText())
					+ attribute("promptTitle", validation.getPromtBoxTitle()) + attribute("prompt", validation.getPromtBoxText())
					+ " sqref=\"" + sqref + "\">");
			if (validation.getFormula1() != null)
				rules.write("<formula1>" + XmlEncoder.encodeXML(validation.getFormula1()) + "</formula1>");
			if (validation.getFormula2() != null)
				rules.write("<formula2>" + XmlEncoder.encodeXML(validation.getFormula2()) + "</formula2>");
			rules.write("</dataValidation>");
		}
		return count == 0 ? "" : "<dataValidations count=\"" + count + "\">" + rules + "</dataValidations>";
	}

	/** The attribute with its text, or nothing when there is no text. */
	private static String attribute(String name, String text)
	{
		return text == null ? "" : ' ' + name + "=\"" + XmlEncoder.encodeXML(text) + '"';
	}

	/**
	 * The links of the sheet over their cells: a place in the book by its location, any other
	 * target through the relationship that linkRelationships gives it.
	 */
	private static String writeHyperlinks(Worksheet sheet)
	{
		StringWriter links = new StringWriter();
		for (int i = 0; i < sheet.getHyperlinkCount(); i++)
		{
			model.HyperlinkImpl link = sheet.getHyperlink(i);
			CellRange bounds = link.getBounds();
			TextRun ref = new TextRun();
			RefFormatter.formatArea(bounds.getRow1(), bounds.getCol1(), bounds.getRow2(), bounds.getCol2(), false, false, false, false, false, ref);
			links.write("<hyperlink ref=\"" + ref + '"' + (link.getQualifiedType() == 0 ? attribute("location", link.getQualifiedLink())
					: " r:id=\"rIdLink" + (i + 1) + '"') + attribute("tooltip", link.getToolTipString()) + "/>");
		}
		return links.getBuffer().length() == 0 ? "" : "<hyperlinks>" + links + "</hyperlinks>";
	}

	/**
	 * The external relationships of the links of the sheet that lead out of the book, by the
	 * numbers of the links: an absolute file as a file URL, spaces as %20.
	 */
	private static String linkRelationships(Worksheet sheet)
	{
		StringWriter relationships = new StringWriter();
		for (int i = 0; i < sheet.getHyperlinkCount(); i++)
		{
			model.HyperlinkImpl link = sheet.getHyperlink(i);
			int kind = link.getQualifiedType();
			if (kind == 0)
				continue;
			String target = (kind == 3 ? "file:///" : "") + link.getQualifiedLink().replace(" ", "%20");
			relationships.write("<Relationship Id=\"rIdLink" + (i + 1) + "\" Type=\"" + StyleReader.RELATIONSHIPS_NS + "/hyperlink\" Target=\""
					+ XmlEncoder.encodeXML(target) + "\" TargetMode=\"External\"/>");
		}
		return relationships.toString();
	}

	/** The lock of a locked sheet: the hash of its password and, for each action, whether the lock keeps it from users. */
	private static String writeSheetProtection(Worksheet sheet)
	{
		Worksheet.RWSheetImpl lock = sheet.getRWSheet();
		if (!lock.isSheetLocked())
			return "";
		String[] actions = { "objects", "scenarios", "formatCells", "formatColumns", "formatRows", "insertColumns", "insertRows",
				"insertHyperlinks", "deleteColumns", "deleteRows", "selectLockedCells", "sort", "autoFilter", "pivotTables", "selectUnlockedCells" };
		boolean[] locked = { lock.isObjectsLocked(), lock.isScenariosLocked(), lock.isFormatCellsLocked(), lock.isFormatColumnsLocked(),
				lock.isFormatRowsLocked(), lock.isInsertColumnsLocked(), lock.isInsertRowsLocked(), lock.isInsertHyperlinksLocked(),
				lock.isDeleteColumnsLocked(), lock.isDeleteRowsLocked(), lock.isSelectLockedCellsLocked(), lock.isSortLocked(),
				lock.isAutoFilterLocked(), lock.isPivotTablesLocked(), lock.isSelectUnlockedCellsLocked() };
		StringBuilder text = new StringBuilder("<sheetProtection");
		if (lock.getProtectionPassword() != 0)
			text.append(" password=\"").append(String.format("%04X", lock.getProtectionPassword() & 0xFFFF)).append('"');
		text.append(" sheet=\"1\"");
		for (int i = 0; i < actions.length; i++)
			text.append(' ').append(actions[i]).append("=\"").append(locked[i] ? 1 : 0).append('"');
		return text.append("/>").toString();
	}

	/** The lock of the book's structure and of its windows, with the hash of its password. */
	private String writeWorkbookProtection()
	{
		if (book.m_nProtection == 0)
			return "";
		return "<workbookProtection" + (book.m_nPasswordHash != 0 ? " workbookPassword=\"" + String.format("%04X", book.m_nPasswordHash & 0xFFFF) + '"' : "")
				+ (book.isProhibited(Integer.MIN_VALUE) ? " lockStructure=\"1\"" : "") + (book.isProhibited(1 << 30) ? " lockWindows=\"1\"" : "") + "/>";
	}

	/** A row whose height follows its content has no height of its own: the view fits it to its cells. */
	private boolean isDefaultRow(DimensionInfo rows, DimensionEntry entry)
	{
		return (entry.autoSize || !rows.defaultAutoSize && entry.size == rows.defaultSize) && !entry.hidden && entry.level == 0
				&& xfIndex(entry.format) == 0;
	}

	/** A width of the sheet in characters, as files give it; the book may keep it in twips. */
	private double charWidth(Worksheet sheet, int width)
	{
		return (book.twipsWidths ? sheet.convertColWidth(width, false) : width) / 256.0;
	}

	/** The c elements of the cells of row r that have a value, a formula or a format of their own. */
	private String writeCells(Worksheet sheet, int r)
	{
		Row row = sheet.getRow(r);
		if (row == null)
			return "";
		StringWriter writer = new StringWriter();
		for (int c = 0; c < row.getSize(); c++)
		{
			Cell cell = row.getCell(c);
			if (cell == null)
				continue;
			int style = xfIndex(cell.m_format);
			Formula formula = cell.getFormula();
			if (cell.isEmpty() && formula == null && style == 0)
				continue;
			TextRun ref = new TextRun();
			RefFormatter.formatRCNr(r, c, false, false, ref);
			writer.write("<c r=\"" + ref + '"' + (style != 0 ? " s=\"" + style + '"' : ""));
			String value = null;
			switch (cell.getType())
			{
			case 1:
				value = number(cell.getNumber());
				break;
			case 2:
				if (formula != null)
				{
					writer.write(" t=\"str\"");
					value = XmlEncoder.encodeXML(cell.m_text.toString());
				}
				else
				{
					writer.write(" t=\"s\"");
					value = String.valueOf(sharedString(cell.m_text.toString(), cell.getTextRuns()));
				}
				break;
			case 3:
				writer.write(" t=\"b\"");
				value = cell.getLogical() ? "1" : "0";
				break;
			case 4:
				writer.write(" t=\"e\"");
				value = NumericValue.getValueErrorToken(cell.getError(), book.getGroup(), 0).toString();
				break;
			}
			writer.write('>');
			// An array formula stands in its first cell with the range of the array; the other
			// cells of the array keep only their values.
			if (formula != null && (!formula.isArrayFormula() || formula.getArrayRow1() == r && formula.getArrayCol1() == c))
			{
				writer.write("<f");
				if (formula.isArrayFormula())
				{
					TextRun area = new TextRun();
					RefFormatter.formatArea(formula.getArrayRow1(), formula.getArrayCol1(), formula.getArrayRow2(), formula.getArrayCol2(), false,
							false, false, false, false, area);
					writer.write(" t=\"array\" ref=\"" + area + '"');
				}
				writer.write('>' + XmlEncoder.encodeXML(book.getCalcEngine().unparse(formula, book, sheet, r, c, fileLocale).toString()) + "</f>");
			}
			if (value != null)
				writer.write("<v>" + value + "</v>");
			writer.write("</c>");
		}
		return writer.toString();
	}

	/** The index of the text in sharedStrings.xml, with its runs of rich text when it has any. */
	private int sharedString(String text, Justification runs)
	{
		StringWriter writer = new StringWriter();
		writer.write("<si>");
		if (runs == null || runs.isEmpty())
			writer.write(textElement(text));
		else
		{
			// Text before the first run has the font of the cell, so it stands without a run.
			if (runs.getPos(0) > 0)
				writer.write(textElement(text.substring(0, runs.getPos(0))));
			for (int i = 0; i < runs.getNumFonts(); i++)
			{
				int end = i + 1 < runs.getNumFonts() ? runs.getPos(i + 1) : text.length();
				writer.write("<r><rPr>" + fontProperties(runs.getFont(i), "rFont") + "</rPr>" + textElement(text.substring(runs.getPos(i), end)) + "</r>");
			}
		}
		writer.write("</si>");
		stringRefs++;
		return index(strings, writer.toString());
	}

	private static String textElement(String text)
	{
		boolean preserve = !text.isEmpty() && (Character.isWhitespace(text.charAt(0)) || Character.isWhitespace(text.charAt(text.length() - 1)));
		return (preserve ? "<t xml:space=\"preserve\">" : "<t>") + XmlEncoder.encodeXML(text) + "</t>";
	}

	private static int index(LinkedHashMap<String, Integer> table, String key)
	{
		Integer index = table.get(key);
		if (index == null)
		{
			index = table.size();
			table.put(key, index);
		}
		return index;
	}

	/**
	 * The index in cellXfs of the format. A part of it goes into the xf when the format uses it or
	 * when it differs from the default format, so that a file read back has the same formats.
	 */
	private int xfIndex(CellFormat format)
	{
		Integer known = xfIndices.get(format);
		if (known != null)
			return known;
		StringWriter xf = new StringWriter();
		xf.write("<xf");
		int numFmt = numFmtId(format.m_valueFormat);
		if (format.m_bUseFormat || numFmt != 0)
			xf.write(" numFmtId=\"" + numFmt + "\" applyNumberFormat=\"1\"");
		int font = index(fonts, "<font>" + fontProperties(format.m_font, "name") + "</font>");
		if (format.m_bUseFont || font != 0)
			xf.write(" fontId=\"" + font + "\" applyFont=\"1\"");
		int fill = index(fills, fill(format));
		if (format.m_bUsePattern || fill != 0)
			xf.write(" fillId=\"" + fill + "\" applyFill=\"1\"");
		int border = index(borders, border(format.m_border));
		if (format.m_bUseBorder || border != 0)
			xf.write(" borderId=\"" + border + "\" applyBorder=\"1\"");
		xf.write(" xfId=\"0\"");
		if (format.IsFirstSymbolApostrophe)
			xf.write(" quotePrefix=\"1\"");
		String alignment = alignment(format);
		boolean aligned = format.m_bUseAlignmentAndWrap || !alignment.isEmpty();
		String protection = (format.m_bLocked ? "" : " locked=\"0\"") + (format.m_bHidden ? " hidden=\"1\"" : "");
		boolean protectedPart = format.m_bUseLockedAndHidden || !protection.isEmpty();
		if (aligned)
			xf.write(" applyAlignment=\"1\"");
		if (protectedPart)
			xf.write(" applyProtection=\"1\"");
		if (!aligned && !protectedPart)
			xf.write("/>");
		else
		{
			xf.write('>');
			if (aligned)
				xf.write("<alignment" + alignment + "/>");
			if (protectedPart)
				xf.write("<protection" + protection + "/>");
			xf.write("</xf>");
		}
		int index = index(cellXfs, xf.toString());
		xfIndices.put(format, index);
		return index;
	}

	/** The built-in number format that has the code of the format, else one of the book's own from 164 on. */
	private int numFmtId(ValueFormat format)
	{
		for (int id = 0; id < 50; id++)
		{
			ValueFormat builtIn = new ValueFormat(id, false);
			if (!builtIn.isHidden() && builtIn.equals(format))
				return id;
		}
		TextRun code = new TextRun();
		format.unparse(book.getGroup(), fileLocale, code);
		return 164 + index(numFmts, code.toString());
	}

	/** The elements of a font in styles.xml or in a run of rich text, where the face name is an rFont. */
	private static String fontProperties(Font font, String nameElement)
	{
		StringWriter writer = new StringWriter();
		if (font.m_bBold)
			writer.write("<b/>");
		if (font.m_bItalic)
			writer.write("<i/>");
		if (font.m_bStrikeout)
			writer.write("<strike/>");
		if (font.m_bOutline)
			writer.write("<outline/>");
		if (font.m_bShadow)
			writer.write("<shadow/>");
		if (font.m_bUnderline)
			writer.write("<u val=\"" + (font.m_iUnderline == 2 ? "double" : font.m_iUnderline == -1 ? "singleAccounting"
					: font.m_iUnderline == -2 ? "doubleAccounting" : "single") + "\"/>");
		if (font.m_bSubscript || font.m_bSuperscript)
			writer.write("<vertAlign val=\"" + (font.m_bSubscript ? "subscript" : "superscript") + "\"/>");
		writer.write("<sz val=\"" + number(font.m_nHeight / 20.0) + "\"/>");
		// The automatic colour is what a font without a colour has.
		FontIndex color = font.getColor();
		if (color != null && !(color.isIndexOnly() && color.getIndex() == 0))
			StyleReader.SerializeColor(writer, "color", color);
		writer.write('<' + nameElement + " val=\"" + XmlEncoder.encodeXML(font.m_name) + "\"/>");
		if (font.m_iFamily != 0)
			writer.write("<family val=\"" + font.m_iFamily + "\"/>");
		if (font.m_iCharSet != 0)
			writer.write("<charset val=\"" + font.m_iCharSet + "\"/>");
		if (font.m_scheme != null)
			writer.write("<scheme val=\"" + font.m_scheme + "\"/>");
		return writer.toString();
	}

	private static String fill(CellFormat format)
	{
		StringWriter writer = new StringWriter();
		int pattern = format.m_nFillPattern;
		writer.write("<fill><patternFill patternType=\"" + (pattern >= 0 && pattern < PATTERNS.length ? PATTERNS[pattern] : "none") + '"');
		if (format.m_nFGColor == null && format.m_nBGColor == null)
			writer.write("/>");
		else
		{
			writer.write('>');
			if (format.m_nFGColor != null)
				StyleReader.SerializeColor(writer, "fgColor", format.m_nFGColor);
			if (format.m_nBGColor != null)
				StyleReader.SerializeColor(writer, "bgColor", format.m_nBGColor);
			writer.write("</patternFill>");
		}
		writer.write("</fill>");
		return writer.toString();
	}

	private static String border(Border border)
	{
		StringWriter writer = new StringWriter();
		writer.write("<border");
		if (border.m_nDiagonalStyle != 0)
			writer.write((border.m_bDiagonalUp ? " diagonalUp=\"1\"" : "") + (border.m_bDiagonalDown ? " diagonalDown=\"1\"" : ""));
		writer.write('>');
		borderSide(writer, "left", border.m_nLeftStyle, border.m_nLeftColor);
		borderSide(writer, "right", border.m_nRightStyle, border.m_nRightColor);
		borderSide(writer, "top", border.m_nTopStyle, border.m_nTopColor);
		borderSide(writer, "bottom", border.m_nBottomStyle, border.m_nBottomColor);
		borderSide(writer, "diagonal", border.m_nDiagonalStyle, border.m_nDiagonalColor);
		writer.write("</border>");
		return writer.toString();
	}

	private static void borderSide(StringWriter writer, String side, int style, FontIndex color)
	{
		if (style <= 0 || style >= BORDER_STYLES.length)
		{
			writer.write('<' + side + "/>");
			return;
		}
		writer.write('<' + side + " style=\"" + BORDER_STYLES[style] + "\">");
		StyleReader.SerializeColor(writer, "color", color != null ? color : new FontIndex(0));
		writer.write("</" + side + '>');
	}

	/** The attributes of the alignment that differ from those of a new cell: general, at the bottom. */
	private static String alignment(CellFormat format)
	{
		StringBuilder text = new StringBuilder();
		short horizontal = format.getHorizontalAlignment();
		if (horizontal > 0 && horizontal < H_ALIGNMENTS.length)
			text.append(" horizontal=\"").append(H_ALIGNMENTS[horizontal]).append('"');
		if (format.m_eVAlignment != 2 && format.m_eVAlignment >= 0 && format.m_eVAlignment < V_ALIGNMENTS.length)
			text.append(" vertical=\"").append(V_ALIGNMENTS[format.m_eVAlignment]).append('"');
		// Stacked text is 255; text turned clockwise, negative here, counts from 91 to 180.
		int orientation = format.m_eOrientation;
		if (orientation != 0)
			text.append(" textRotation=\"").append(orientation == 91 ? 255 : orientation < 0 ? 90 - orientation : orientation).append('"');
		if (format.m_bWrap)
			text.append(" wrapText=\"1\"");
		if (format.getIndent() != 0)
			text.append(" indent=\"").append(format.getIndent()).append('"');
		if (format.m_bShrinkToFit)
			text.append(" shrinkToFit=\"1\"");
		if (format.m_eReadingOrder != 0)
			text.append(" readingOrder=\"").append(format.m_eReadingOrder).append('"');
		return text.toString();
	}

	/**
	 * theme1.xml: the book keeps no theme of its own, so the colours of the default one, from which
	 * charts take the fills and lines of their series, axes and gridlines.
	 */
	private static String writeTheme()
	{
		ThemeData theme = new ThemeData();
		String[] names = { "dk1", "lt1", "dk2", "lt2", "accent1", "accent2", "accent3", "accent4", "accent5", "accent6", "hlink", "folHlink" };
		int[] indices = { 1, 0, 3, 2, 4, 5, 6, 7, 8, 9, 10, 11 };
		StringWriter writer = new StringWriter();
		writer.write("<a:theme xmlns:a=\"" + StyleReader.OPENXML_NS_PREFIX + "/drawingml/2006/main\" name=\"Office Theme\"><a:themeElements><a:clrScheme name=\"Office\">");
		for (int i = 0; i < names.length; i++)
			writer.write("<a:" + names[i] + "><a:srgbClr val=\"" + String.format("%06X", theme.getThemeColor(indices[i]).getRGB() & 0xFFFFFF) + "\"/></a:" + names[i] + '>');
		String fill = "<a:solidFill><a:schemeClr val=\"phClr\"/></a:solidFill>";
		writer.write("</a:clrScheme><a:fontScheme name=\"Office\"><a:majorFont><a:latin typeface=\"Cambria\"/><a:ea typeface=\"\"/><a:cs typeface=\"\"/></a:majorFont>"
				+ "<a:minorFont><a:latin typeface=\"Calibri\"/><a:ea typeface=\"\"/><a:cs typeface=\"\"/></a:minorFont></a:fontScheme><a:fmtScheme name=\"Office\">"
				+ "<a:fillStyleLst>" + fill.repeat(3) + "</a:fillStyleLst><a:lnStyleLst>" + ("<a:ln w=\"9525\">" + fill + "</a:ln>").repeat(3)
				+ "</a:lnStyleLst><a:effectStyleLst>" + "<a:effectStyle><a:effectLst/></a:effectStyle>".repeat(3) + "</a:effectStyleLst><a:bgFillStyleLst>"
				+ fill.repeat(3) + "</a:bgFillStyleLst></a:fmtScheme></a:themeElements></a:theme>");
		return writer.toString();
	}

	/** styles.xml: the number formats, fonts, fills, borders and cell formats that the sheets use, and the formats of their conditions. */
	private String writeStyles()
	{
		StringWriter writer = new StringWriter();
		writer.write("<styleSheet xmlns=\"" + StyleReader.SPREADSHEET_NS + "\">");
		if (!numFmts.isEmpty())
		{
			writer.write("<numFmts count=\"" + numFmts.size() + "\">");
			numFmts.forEach((code, index) -> writer.write("<numFmt numFmtId=\"" + (164 + index) + "\" formatCode=\"" + XmlEncoder.encodeXML(code) + "\"/>"));
			writer.write("</numFmts>");
		}
		writeTable(writer, "fonts", fonts);
		writeTable(writer, "fills", fills);
		writeTable(writer, "borders", borders);
		writer.write("<cellStyleXfs count=\"1\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellStyleXfs>");
		writeTable(writer, "cellXfs", cellXfs);
		writer.write("<cellStyles count=\"1\"><cellStyle name=\"Normal\" xfId=\"0\" builtinId=\"0\"/></cellStyles>");
		if (!dxfs.isEmpty())
			writeTable(writer, "dxfs", dxfs);
		writer.write("</styleSheet>");
		return writer.toString();
	}

	private static void writeTable(StringWriter writer, String name, LinkedHashMap<String, Integer> table)
	{
		writer.write('<' + name + " count=\"" + table.size() + "\">" + String.join("", table.keySet()) + "</" + name + '>');
	}

	/** A number as files write it: whole numbers without a fraction, others in the shortest text that reads back the same. */
	private static String number(double value)
	{
		if (value == Math.rint(value) && Math.abs(value) < 1e15)
			return Long.toString((long) value);
		return Double.toString(value);
	}
}
