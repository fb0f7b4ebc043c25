/*
 * Builds a combo box control from a VML shape element. ParseShapeType only records the sheet and
 * returns null, and ParseShape reads that field, so it must be called first. ParseShape adds the
 * control to the sheet's drawing and keeps the element's serialized XML on the shape. It then
 * hands the style, fill colour, text box and client data to the inherited parse methods.
 */
package R;

import packaging.RelationTable;

import packaging.XmlUtil;

import drawing.escher.ShapeImpl;
import drawing.escher.ShapeContainer;

import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

public class VmlShapeParser 
	extends ShapeParser {

	public VmlShapeParser() {
	}

	public ShapeImpl ParseShapeType(Element element, Worksheet sheet) {

		this.sheet = sheet;

		return null;
	}

	public boolean ParseShape(Element xml, ShapeImpl parent, 
			RelationTable relationsTable, String baseURI) throws core.NotAllowedException {

		ShapeContainer drawingHelper = sheet.getDrawingImpl();
		
		AnchoredObject destAnchor = new AnchoredObject();

		drawingHelper.getClient().checkAllowNewShapes();

		ComboBox shape = new ComboBox(sheet, destAnchor);
		shape.m_eControl = 11;

		shape.initProperties();

		drawingHelper.addShape(shape);

		// Ensure refresh.
		drawingHelper.invalidateObjLayout();

		StringWriter stringWriter = new StringWriter();
		try
		{
			// A serialization failure is only printed; the shape stays added without the stored
			// XML, and parsing goes on.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();

			transformer.transform(new DOMSource(xml), new StreamResult(stringWriter));

			// The text up to and including "?>" is removed; without "?>", indexOf gives -1 and the
			// string is cut from index 1.
			String openXML = stringWriter.toString();
			// Strip off the XML declaration.
			openXML = openXML.substring(openXML.indexOf("?>") + 2);
			shape.setOpenXMLStringBuffer(openXML);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}

		// Parse style information.
		if (XmlUtil.hasAttribute(xml, "style")) {
			
			parseStyle(xml, shape);
		}
		if (XmlUtil.hasAttribute(xml, "fillColor")) {

			parseFillColor(xml, shape);
		}

		Element titleText = XmlUtil.getChildNodeByTagName(xml, "v:textbox");

		if (titleText != null) {

			parseTextbox(titleText, shape);
		}

		Element clientData = XmlUtil.getChildNodeByTagName(xml, "x:ClientData");

		if (clientData != null) {

			parseClientData(clientData, shape);
		}

		return true;
	}

	@Override
	protected void parseText(Element xml, ShapeImpl shape) {

		// Get the text
		shape.setText(XmlUtil.getValue(xml));
		shape.m_ct.getMFText().setVerticalAlignment(1);
	}

	@Override
	protected void parseControlData(Element xml, ShapeImpl shape) {

		// Expects the ComboBox built in ParseShape; any other shape type throws
		// ClassCastException.
		ComboBox combobox = (ComboBox)shape;

		Element formulaLink = XmlUtil.getChildNodeByTagName(xml, "x:FmlaLink");
		if (formulaLink != null) {
			combobox.setCellLink(XmlUtil.getValue(formulaLink));
		}

		XmlUtil.getChildNodeByTagName(xml, "x:Checked");
	}
}
