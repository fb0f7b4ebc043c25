package R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.mirafen.CellException;

import common.AddressParser;

import db.filter.AreaToken;
import db.filter.FormulaToken;
import db.filter.RefToken;

import drawing.escher.DrawingApi;
import drawing.escher.ShapeContainer;
import drawing.escher.ShapeImpl;
import drawing.escher.ShapeUtil;
import drawing.escher.TextShape;

import packaging.ReaderContext;
import packaging.XmlUtil;

import spreadsheet.SheetShapeAnchor;

/**
 * Reads the drawing parts a sheet refers to: VML shapes and notes, the comments part, and
 * DrawingML drawings. Paths are targets relative to the sheets' folder; shapes go to the active sheet.
 */
public class VmlParser
{
	/** The notes of the VML part; its form controls and header pictures wait for the shape parsers (ShapeParser). */
	public static void ParseVmlShapes(ReaderContext packageParts, BookContext book, String path) throws CellException
	{
		// A sheet without a VML part has no document here, and nothing is read.
		Document document = parse(packageParts, partName("xl/worksheets", path));
		if (document == null)
			return;
		Worksheet sheet = book.sheetImpl();
		NodeList shapes = XmlUtil.getChildNodesByTagName(document.getDocumentElement(), "v:shape");
		for (int i = 0; i < shapes.getLength(); i++)
		{
			Element data = XmlUtil.getChildNodeByTagName((Element) shapes.item(i), "x:ClientData");
			// Only notes are read here. Shapes without client data, and those of any other object
			// type, are passed over.
			if (data == null || !"Note".equals(XmlUtil.getAttribute(data, "ObjectType")))
				continue;
			// The row and column say which cell the note belongs to. ParseComments finds the note
			// again by them.
			int row = Integer.parseInt(XmlUtil.getValue(XmlUtil.getChildNodeByTagName(data, "x:Row")).trim());
			int col = Integer.parseInt(XmlUtil.getValue(XmlUtil.getChildNodeByTagName(data, "x:Column")).trim());
			// Left column, offset, top row, offset, right column, offset, bottom row, offset; the
			// offsets in pixels, of 15 twips each.
			String[] anchor = XmlUtil.getValue(XmlUtil.getChildNodeByTagName(data, "x:Anchor")).split(",");
			// An anchor of fewer than eight values throws ArrayIndexOutOfBoundsException. Values
			// after the eighth are ignored.
			int[] at = new int[8];
			for (int j = 0; j < 8; j++)
				at[j] = Integer.parseInt(anchor[j].trim());
			DrawingApi drawing = book.getDrawing();
			// Each pixel offset is turned into twips before it becomes a place in cells. For
			// example, column 2 with offset 10 gives 150 twips; in a column 1500 twips wide that
			// is 2.1.
			ShapeImpl note = ((ShapeImpl.API) drawing.addShape(DrawingApi.eShapeComment,
					drawing.createShapeAnchor(position(sheet.m_colInfo, at[0], at[1] * 15), position(sheet.m_rowInfo, at[2], at[3] * 15),
							position(sheet.m_colInfo, at[4], at[5] * 15), position(sheet.m_rowInfo, at[6], at[7] * 15)))).getShapeImpl();
			((TextShape) note).setRow((short) row);
			((TextShape) note).setCol((short) col);
			// Makes the note's cell on the sheet as well as the note.
			sheet.newCell(row, col, false, false, false);
		}
	}

	/** The texts and authors of the comments part give those of the notes at their cells. */
	public static void ParseComments(ReaderContext packageParts, BookContext book, String path, XlsxNames reader) throws CellException
	{
		Document document = parse(packageParts, partName("xl/worksheets", path));
		if (document == null)
			return;
		Element root = document.getDocumentElement();
		// authorId is an index into this list, counted from 0.
		NodeList authors = XmlUtil.getChildNodesByTagName(XmlUtil.getChildNodeByTagName(root, "authors"), "author");
		NodeList comments = XmlUtil.getChildNodesByTagName(XmlUtil.getChildNodeByTagName(root, "commentList"), "comment");
		ShapeContainer drawing = book.sheetImpl().getDrawingImpl();
		for (int i = 0; i < comments.getLength(); i++)
		{
			Element comment = (Element) comments.item(i);
			CellRef cell = new AddressParser().getCell(XmlUtil.getAttribute(comment, "ref"));
			// Only notes already in the drawing get their text, so the VML part must be read
			// before this one. A comment whose cell has no note is dropped. Every matching note at
			// the cell takes the text.
			for (int j = 0; j < drawing.getShapeCount(); j++)
			{
				ShapeImpl shape = drawing.getShapeImpl(j);
				if (shape instanceof TextShape && shape.m_eShape == 4 && ((TextShape) shape).getRow() == cell.getRow()
						&& ((TextShape) shape).getCol() == cell.getCol())
				{
					// The text is that of all the runs, without their formats.
					shape.setText(XmlUtil.getValue(XmlUtil.getChildNodeByTagName(comment, "text")));
					((TextShape) shape).setAuthor(XmlUtil.getValue((Element) authors.item(Integer.parseInt(XmlUtil.getAttribute(comment, "authorId")))));
				}
			}
		}
	}

	/** The pictures, charts and auto shapes of the DrawingML part anchored between two cells. */
	public static void ParseDrawings(ReaderContext packageParts, BookContext book, String path) throws CellException
	{
		String partName = partName("xl/worksheets", path);
		Document document = parse(packageParts, partName);
		if (document == null)
			return;
		Map<String, String> targets = new HashMap<String, String>();
		// The relations map the r:id of charts and the r:embed of pictures to their parts. Without
		// them, charts and pictures are not found, but auto shapes are still read.
		Document relations = parse(packageParts, "/" + StyleReader.GetCorrespondingRelations(partName.substring(1)));
		if (relations != null)
		{
			NodeList list = XmlUtil.getChildNodesByTagName(relations.getDocumentElement(), "Relationship");
			for (int i = 0; i < list.getLength(); i++)
			{
				Element relation = (Element) list.item(i);
				targets.put(XmlUtil.getAttribute(relation, "Id"), XmlUtil.getAttribute(relation, "Target"));
			}
		}
		Worksheet sheet = book.sheetImpl();
		// partName always starts with "/", so "/xl/drawings/drawing1.xml" gives the folder
		// "xl/drawings". Chart and image targets are resolved from there.
		String folder = partName.substring(1, partName.lastIndexOf('/'));
		// Only two-cell anchors are read; other anchor kinds are passed over.
		NodeList anchors = XmlUtil.getChildNodesByTagName(document.getDocumentElement(), "xdr:twoCellAnchor");
		for (int i = 0; i < anchors.getLength(); i++)
		{
			Element anchor = (Element) anchors.item(i);
			Element from = XmlUtil.getChildNodeByTagName(anchor, "xdr:from");
			Element to = XmlUtil.getChildNodeByTagName(anchor, "xdr:to");
			Element frame = XmlUtil.getChildNodeByTagName(anchor, "xdr:graphicFrame");
			// Only the first chart of a graphic frame is read.
			NodeList chart = frame == null ? null : frame.getElementsByTagName("c:chart");
			// A chart whose relation is missing is not skipped here. It falls through to the shape
			// and picture checks.
			String chartPart = chart == null || chart.getLength() == 0 ? null : targets.get(XmlUtil.getAttribute((Element) chart.item(0), "r:id"));
			if (chartPart != null)
			{
				DrawingApi drawing = book.getDrawing();
				readChart(packageParts, book.bookImpl(), partName(folder, chartPart),
						drawing.addChart(drawing.createShapeAnchor(cellPosition(sheet.m_colInfo, from, "col"), cellPosition(sheet.m_rowInfo, from, "row"),
								cellPosition(sheet.m_colInfo, to, "col"), cellPosition(sheet.m_rowInfo, to, "row"))).getFcChartImpl());
				continue;
			}
			// Each anchor gives at most one object, tried in this order: chart, shape, connector,
			// picture.
			Element shape = XmlUtil.getChildNodeByTagName(anchor, "xdr:sp");
			if (shape == null)
				shape = XmlUtil.getChildNodeByTagName(anchor, "xdr:cxnSp");
			if (shape != null)
			{
				readShape(book, shape, cellPosition(sheet.m_colInfo, from, "col"), cellPosition(sheet.m_rowInfo, from, "row"),
						cellPosition(sheet.m_colInfo, to, "col"), cellPosition(sheet.m_rowInfo, to, "row"));
				continue;
			}
			// A picture without a blip or a known r:embed target adds nothing.
			Element picture = XmlUtil.getChildNodeByTagName(anchor, "xdr:pic");
			Element fill = picture == null ? null : XmlUtil.getChildNodeByTagName(picture, "xdr:blipFill");
			Element blip = fill == null ? null : XmlUtil.getChildNodeByTagName(fill, "a:blip");
			String target = blip == null ? null : targets.get(XmlUtil.getAttribute(blip, "r:embed"));
			if (target == null)
				continue;
			// try-with-resources accepts a null stream, so a missing image part is skipped below.
			// A stream that was opened is closed even when addPicture throws.
			try (InputStream data = packageParts.GetPart(partName(folder, target)))
			{
				// addPicture takes the row before the column, unlike createShapeAnchor, which
				// takes the column first.
				if (data != null)
					book.addPicture(cellPosition(sheet.m_rowInfo, from, "row"), cellPosition(sheet.m_colInfo, from, "col"),
							cellPosition(sheet.m_rowInfo, to, "row"), cellPosition(sheet.m_colInfo, to, "col"), data.readAllBytes());
			}
			catch (IOException e)
			{
				throw new CellException(e);
			}
		}
	}

	/**
	 * An auto shape, as a new one of the view, of the preset geometry of the shape (xdr:sp, or a connector's xdr:cxnSp):
	 * rect a rectangle (1), or a text box (202) where its cNvSpPr says txBox, ellipse an oval (3), arc 19, line 20;
	 * with its flips, the fill and line of its spPr and the text of its paragraphs, a line each. Other outlines are not read.
	 */
	private static void readShape(BookContext book, Element shape, double col1, double row1, double col2, double row2) throws CellException
	{
		Element properties = XmlUtil.getChildNodeByTagName(shape, "xdr:spPr");
		Element geometry = properties == null ? null : XmlUtil.getChildNodeByTagName(properties, "a:prstGeom");
		Element names = XmlUtil.getChildNodeByTagName(shape, "xdr:nvSpPr");
		Element kind = names == null ? null : XmlUtil.getChildNodeByTagName(names, "xdr:cNvSpPr");
		// Without spPr or prstGeom the preset is "". That gives type 0, and no shape is added.
		String preset = geometry == null ? "" : XmlUtil.getAttribute(geometry, "prst");
		short type = switch (preset == null ? "" : preset)
		{
		// A rectangle marked txBox is a text box; any other rectangle is a plain rectangle.
		case "rect" -> (short) (kind != null && XmlUtil.getAttributeAsBoolean(kind, "txBox") ? 202 : 1);
		case "ellipse" -> 3;
		case "arc" -> 19;
		case "line", "straightConnector1" -> 20;
		default -> 0;
		};
		// Presets not listed above add nothing at all, not even a shape without an outline.
		if (type == 0)
			return;
		Worksheet sheet = book.sheetImpl();
		ShapeImpl kept = sheet.getDrawingImpl().addAutoShape(type, new AnchoredObject(SheetShapeAnchor.fromCells(sheet, col1, row1, col2, row2), sheet));
		// properties is never null here. Without spPr there is no prstGeom, so type is 0 and the
		// method has already returned.
		Element transform = XmlUtil.getChildNodeByTagName(properties, "a:xfrm");
		// Without a:xfrm the shape is not flipped either way.
		kept.m_bFlipH = transform != null && XmlUtil.getAttributeAsBoolean(transform, "flipH");
		kept.m_bFlipV = transform != null && XmlUtil.getAttributeAsBoolean(transform, "flipV");
		// The fill (385 colour, 443 filled) and line (448 colour, 447 drawn) that the file gives; the rest keep those of a new shape.
		readFill(kept, properties, (short) 385, (short) 443, book.bookImpl().getPalette());
		Element line = XmlUtil.getChildNodeByTagName(properties, "a:ln");
		if (line != null)
			readFill(kept, line, (short) 448, (short) 447, book.bookImpl().getPalette());
		Element body = XmlUtil.getChildNodeByTagName(shape, "xdr:txBody");
		// A shape without a text body keeps the text of a new shape.
		if (body == null)
			return;
		StringBuilder text = new StringBuilder();
		NodeList paragraphs = XmlUtil.getChildNodesByTagName(body, "a:p");
		// Paragraphs are joined by '\n', with none before the first. For example, paragraphs "A"
		// and "B" give "A\nB", and an empty body gives "".
		for (int i = 0; i < paragraphs.getLength(); i++)
		{
			if (i > 0)
				text.append('\n');
			// getElementsByTagName finds a:t at any depth, so text inside fields counts too.
			NodeList runs = ((Element) paragraphs.item(i)).getElementsByTagName("a:t");
			for (int j = 0; j < runs.getLength(); j++)
				text.append(XmlUtil.getValue((Element) runs.item(j)));
		}
		kept.setText(text.toString());
	}

	/** The colour (an a:srgbClr of a:solidFill) and whether it is shown (a:noFill) of the fill or line of properties. */
	private static void readFill(ShapeImpl shape, Element properties, short colour, short shown, app.gfx.Palette palette)
	{
		// When both noFill and solidFill are present, solidFill is read after noFill, so the shape
		// is shown.
		if (XmlUtil.getChildNodeByTagName(properties, "a:noFill") != null)
			shape.putBool(shown, false);
		// Only an sRGB colour of a solid fill is read. Other fills and colour kinds leave the
		// colour of a new shape.
		Element fill = XmlUtil.getChildNodeByTagName(properties, "a:solidFill");
		Element rgb = fill == null ? null : XmlUtil.getChildNodeByTagName(fill, "a:srgbClr");
		if (rgb != null)
		{
			shape.putBool(shown, true);
			// The hex value of val is mapped through the book's palette to the shape's colour.
			shape.putInt(colour, ShapeUtil.getMsoColor(palette, XmlUtil.getHexInt(XmlUtil.getAttribute(rgb, "val"))));
		}
	}

	/**
	 * The chart plots the series of the chart part, each c:ser of its chart groups with its name (c:tx), values (c:val,
	 * or c:yVal of a scatter chart) and categories (c:cat, or c:xVal), as a chart of the type of its first group.
	 */
	private static void readChart(ReaderContext packageParts, Workbook book, String partName, ChartImpl chart) throws CellException
	{
		Document document = parse(packageParts, partName);
		if (document == null)
			return;
		Element plot = XmlUtil.getChildNodeByTagName(XmlUtil.getChildNodeByTagName(document.getDocumentElement(), "c:chart"), "c:plotArea");
		Node group = plot.getFirstChild();
		// The first child whose name ends in "Chart" is the first chart group; c:layout and the
		// other children before it are passed over. Without a group the chart is plotted as
		// columns.
		while (group != null && !group.getNodeName().endsWith("Chart"))
			group = group.getNextSibling();
		// This finds the series of every group in document order. All of them are plotted with the
		// type of the first group.
		NodeList series = plot.getElementsByTagName("c:ser");
		// Dimension 0 takes the series name, 1 its values and 2 its categories. Data without a c:f
		// reference leaves its dimension empty.
		chart.plotSeries(series.getLength(), group == null ? 0 : chartType((Element) group), (to, i) -> {
			for (Node data = series.item(i).getFirstChild(); data != null; data = data.getNextSibling())
				switch (data.getNodeName())
				{
				case "c:tx" -> readReference(to.getDimension(0), (Element) data, book);
				case "c:val", "c:yVal" -> readReference(to.getDimension(1), (Element) data, book);
				case "c:cat", "c:xVal" -> readReference(to.getDimension(2), (Element) data, book);
				}
		});
	}

	/**
	 * The model's type of a chart group: c:barChart a column chart (0), or a bar chart (4) with c:barDir bar,
	 * c:lineChart 1, c:areaChart 2, c:pieChart 6 and c:scatterChart 8; other types are drawn as columns.
	 */
	private static short chartType(Element group)
	{
		return switch (group.getNodeName())
		{
		case "c:barChart" -> (short) ("bar".equals(XmlUtil.getAttribute(XmlUtil.getChildNodeByTagName(group, "c:barDir"), "val")) ? 4 : 0);
		case "c:lineChart" -> 1;
		case "c:areaChart" -> 2;
		case "c:pieChart" -> 6;
		case "c:scatterChart" -> 8;
		default -> 0;
		};
	}

	/** The cells of the reference (c:f) of the data, as Sheet1!$B$2:$B$4, to one range or cell of the book; other data leaves the dimension without cells. */
	private static void readReference(WorkbookDataSource.Dimension dimension, Element data, Workbook book)
	{
		// The first c:f below the data is used, whether it sits in a string or a number reference.
		NodeList formula = data.getElementsByTagName("c:f");
		if (formula.getLength() == 0)
			return;
		FormulaToken token;
		try
		{
			token = book.getCalcEngine().parse(XmlUtil.getValue((Element) formula.item(0)), book, null, 0, 0, 0, null,
					book.getGroup().getBasicLocaleInfo(0x40000000)).m_firstToken;
		}
		catch (FormulaParseException e)
		{
			// A reference that does not parse leaves the dimension empty, and the chart still
			// reads its other data.
			return;
		}
		// The formula must be exactly one area or one cell reference. Anything longer, such as a
		// union, leaves the dimension empty.
		if (token instanceof AreaToken && token.m_next == null)
		{
			AreaToken area = (AreaToken) token;
			dimension.set(area.m_sheet, area.m_nRow1, area.m_nCol1, area.m_nRow2, area.m_nCol2);
		}
		else if (token instanceof RefToken && token.m_next == null)
		{
			RefToken cell = (RefToken) token;
			// A single cell is set as a range of one row and one column.
			dimension.set(cell.m_sheet, cell.m_nRow, cell.m_nCol, cell.m_nRow, cell.m_nCol);
		}
	}

	/** The part parsed, or null when the package has none of that name. */
	private static Document parse(ReaderContext packageParts, String partName) throws CellException
	{
		try
		{
			return XmlUtil.parseXML(packageParts.GetPart(partName));
		}
		catch (IOException | SAXException | ParserConfigurationException e)
		{
			throw new CellException(e);
		}
	}

	/** The absolute part name of target, relative to folder (as xl/worksheets) unless it starts with /. */
	private static String partName(String folder, String target)
	{
		// The leading "/" makes the part name absolute, as GetPart and the substring calls in
		// ParseDrawings expect.
		return "/" + StyleReader.CombinePath(folder, target);
	}

	/** The place in cells of a DrawingML marker, as xdr:from, with the offset of its row or column in EMU, 635 to a twip. */
	private static double cellPosition(DimensionInfo info, Element marker, String name)
	{
		int index = Integer.parseInt(XmlUtil.getValue(XmlUtil.getChildNodeByTagName(marker, "xdr:" + name)).trim());
		long offset = Long.parseLong(XmlUtil.getValue(XmlUtil.getChildNodeByTagName(marker, "xdr:" + name + "Off")).trim());
		// For example, an offset of 190500 EMU is 300 twips, which is 20 pixels of 15 twips.
		return position(info, index, offset / 635.0);
	}

	/** The place in cells, such as 2.5 for the middle of the third, of offset twips into the row or column index. */
	private static double position(DimensionInfo info, int index, double offset)
	{
		long size = info.getLPosTwips(index + 1, 0) - info.getLPosTwips(index, 0);
		// For example, index 3 with offset 300 in a column 1200 twips wide gives 3.25. An offset
		// past the end stops at index + 1, and a row or column of no size gives index itself.
		return size > 0 ? index + Math.min(offset / size, 1) : index;
	}
}
