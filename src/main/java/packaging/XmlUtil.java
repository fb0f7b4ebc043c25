package packaging;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import xmlreader.XmlElementReader;
import xmlreader.XmlParseException;

/**
 * DOM and reader helpers for package parts. Documents are parsed without namespace awareness, so
 * elements and attributes are matched by their qualified names, e.g. r:id or v:textbox.
 */
public class XmlUtil
{
	/**
	 * A null stream, as for a missing part, gives a null document.
	 */
	public static Document parseXML(InputStream in) throws IOException, SAXException, ParserConfigurationException
	{
		if (in == null)
		{
			return null;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Package parts never carry a DTD; refusing one keeps external entities out.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		try
		{
			return factory.newDocumentBuilder().parse(in);
		}
		finally
		{
			// The stream is closed even when parsing throws, so callers need not close it.
			in.close();
		}
	}

	/**
	 * The direct child elements with the given tag name, in document order.
	 */
	public static NodeList getChildNodesByTagName(Element parent, String tagName)
	{
		final ArrayList<Node> found = new ArrayList<Node>();
		// Only direct children are scanned, unlike getElementsByTagName, which searches all
		// descendants.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(tagName))
			{
				found.add(node);
			}
		}
		// A snapshot: the list does not follow later changes to the document, as a live DOM
		// NodeList would.
		return new NodeList()
		{
			public Node item(int index)
			{
				// An index out of range gives null, as NodeList asks, rather than throwing.
				return index >= 0 && index < found.size() ? found.get(index) : null;
			}

			public int getLength()
			{
				return found.size();
			}
		};
	}

	/**
	 * The first direct child element with the given tag name, or null.
	 */
	public static Element getChildNodeByTagName(Element parent, String tagName)
	{
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(tagName))
			{
				return (Element) node;
			}
		}
		return null;
	}

	public static boolean hasAttribute(Element element, String name)
	{
		return element.hasAttribute(name);
	}

	/**
	 * Null when the attribute is absent (DOM itself answers with an empty string).
	 */
	public static String getAttribute(Element element, String name)
	{
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public static int getAttributeAsInt(Element element, String name)
	{
		// An absent attribute gives an empty string, so parseInt throws NumberFormatException.
		return Integer.parseInt(element.getAttribute(name));
	}

	/**
	 * An xsd:boolean: true for 1 or true.
	 */
	public static boolean getAttributeAsBoolean(Element element, String name)
	{
		String value = element.getAttribute(name);
		// An absent attribute reads as false; TRUE also counts, as case is ignored.
		return value.equals("1") || value.equalsIgnoreCase("true");
	}

	/**
	 * The text content of the element and its descendants.
	 */
	public static String getValue(Element element)
	{
		// Markup is dropped and all descendant text joined; an element without text gives an empty
		// string.
		return element.getTextContent();
	}

	/**
	 * Reads a hexadecimal number such as a legacy password hash, e.g. CC3D gives 52285.
	 */
	public static int getHexInt(String value)
	{
		// No 0x prefix is allowed, and values above 7FFFFFFF throw NumberFormatException.
		return Integer.parseInt(value, 16);
	}

	/**
	 * The value of the attribute on the reader's current element, or null when it is absent.
	 */
	public static String getAttribute(XmlElementReader reader, Enum name) throws XmlParseException
	{
		Iterator it = reader.attributes(name).iterator();
		if (!it.hasNext())
		{
			return null;
		}
		it.next();
		// The text is read after next(), while the reader stands on the attribute.
		String value = reader.getText();
		// Running the iterator to its end leaves the reader on the element again.
		it.hasNext();
		return value;
	}
}
