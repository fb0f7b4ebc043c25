package R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.mirafen.CellException;

import common.AddressParser;

import drawing.escher.DrawingApi;
import drawing.escher.ShapeContainer;
import drawing.escher.ShapeImpl;
import drawing.escher.TextShape;

import packaging.ReaderContext;
import packaging.XmlUtil;

/**
 * Reads the drawing parts a sheet refers to: VML shapes and notes, the comments part, and
 * DrawingML drawings. Paths are targets relative to the sheets' folder; shapes go to the active sheet.
 */
public class VmlParser
{
	/** The notes of the VML part; its form controls and header pictures wait for the shape parsers (ShapeParser, #18). */
	public static void ParseVmlShapes(ReaderContext packageParts, BookContext book, String path) throws CellException
	{
		Document document = parse(packageParts, partName("xl/worksheets", path));
		if (document == null)
			return;
		Worksheet sheet = book.sheetImpl();
		NodeList shapes = XmlUtil.getChildNodesByTagName(document.getDocumentElement(), "v:shape");
		for (int i = 0; i < shapes.getLength(); i++)
		{
			Element data = XmlUtil.getChildNodeByTagName((Element) shapes.item(i), "x:ClientData");
			if (data == null || !"Note".equals(XmlUtil.getAttribute(data, "ObjectType")))
				continue;
			int row = Integer.parseInt(XmlUtil.getValue(XmlUtil.getChildNodeByTagName(data, "x:Row")).trim());
			int col = Integer.parseInt(XmlUtil.getValue(XmlUtil.getChildNodeByTagName(data, "x:Column")).trim());
			// Left column, offset, top row, offset, right column, offset, bottom row, offset; the
			// offsets in pixels, of 15 twips each.
			String[] anchor = XmlUtil.getValue(XmlUtil.getChildNodeByTagName(data, "x:Anchor")).split(",");
			int[] at = new int[8];
			for (int j = 0; j < 8; j++)
				at[j] = Integer.parseInt(anchor[j].trim());
			DrawingApi drawing = book.getDrawing();
			ShapeImpl note = ((ShapeImpl.API) drawing.addShape(DrawingApi.eShapeComment,
					drawing.createShapeAnchor(position(sheet.m_colInfo, at[0], at[1] * 15), position(sheet.m_rowInfo, at[2], at[3] * 15),
							position(sheet.m_colInfo, at[4], at[5] * 15), position(sheet.m_rowInfo, at[6], at[7] * 15)))).getShapeImpl();
			((TextShape) note).setRow((short) row);
			((TextShape) note).setCol((short) col);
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
		NodeList authors = XmlUtil.getChildNodesByTagName(XmlUtil.getChildNodeByTagName(root, "authors"), "author");
		NodeList comments = XmlUtil.getChildNodesByTagName(XmlUtil.getChildNodeByTagName(root, "commentList"), "comment");
		ShapeContainer drawing = book.sheetImpl().getDrawingImpl();
		for (int i = 0; i < comments.getLength(); i++)
		{
			Element comment = (Element) comments.item(i);
			CellRef cell = new AddressParser().getCell(XmlUtil.getAttribute(comment, "ref"));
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

	/** The pictures of the DrawingML part anchored between two cells; its shapes and charts are not read. */
	public static void ParseDrawings(ReaderContext packageParts, BookContext book, String path) throws CellException
	{
		String partName = partName("xl/worksheets", path);
		Document document = parse(packageParts, partName);
		if (document == null)
			return;
		Map<String, String> media = new HashMap<String, String>();
		Document relations = parse(packageParts, "/" + StyleReader.GetCorrespondingRelations(partName.substring(1)));
		if (relations != null)
		{
			NodeList list = XmlUtil.getChildNodesByTagName(relations.getDocumentElement(), "Relationship");
			for (int i = 0; i < list.getLength(); i++)
			{
				Element relation = (Element) list.item(i);
				media.put(XmlUtil.getAttribute(relation, "Id"), XmlUtil.getAttribute(relation, "Target"));
			}
		}
		Worksheet sheet = book.sheetImpl();
		String folder = partName.substring(1, partName.lastIndexOf('/'));
		NodeList anchors = XmlUtil.getChildNodesByTagName(document.getDocumentElement(), "xdr:twoCellAnchor");
		for (int i = 0; i < anchors.getLength(); i++)
		{
			Element anchor = (Element) anchors.item(i);
			Element picture = XmlUtil.getChildNodeByTagName(anchor, "xdr:pic");
			Element fill = picture == null ? null : XmlUtil.getChildNodeByTagName(picture, "xdr:blipFill");
			Element blip = fill == null ? null : XmlUtil.getChildNodeByTagName(fill, "a:blip");
			String target = blip == null ? null : media.get(XmlUtil.getAttribute(blip, "r:embed"));
			if (target == null)
				continue;
			Element from = XmlUtil.getChildNodeByTagName(anchor, "xdr:from");
			Element to = XmlUtil.getChildNodeByTagName(anchor, "xdr:to");
			try (InputStream data = packageParts.GetPart(partName(folder, target)))
			{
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
		return "/" + StyleReader.CombinePath(folder, target);
	}

	/** The place in cells of a DrawingML marker, as xdr:from, with the offset of its row or column in EMU, 635 to a twip. */
	private static double cellPosition(DimensionInfo info, Element marker, String name)
	{
		int index = Integer.parseInt(XmlUtil.getValue(XmlUtil.getChildNodeByTagName(marker, "xdr:" + name)).trim());
		long offset = Long.parseLong(XmlUtil.getValue(XmlUtil.getChildNodeByTagName(marker, "xdr:" + name + "Off")).trim());
		return position(info, index, offset / 635.0);
	}

	/** The place in cells, such as 2.5 for the middle of the third, of offset twips into the row or column index. */
	private static double position(DimensionInfo info, int index, double offset)
	{
		long size = info.getLPosTwips(index + 1, 0) - info.getLPosTwips(index, 0);
		return size > 0 ? index + Math.min(offset / size, 1) : index;
	}
}
