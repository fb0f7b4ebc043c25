package xmlreader;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Opens a part as an XmlElementReader positioned on its root element.
 */
public class XmlReaderFactory
{
	private final XMLInputFactory factory;

	public XmlReaderFactory()
	{
		factory = XMLInputFactory.newInstance();
		// Package parts never carry a DTD; external entities stay unresolved.
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		// Adjacent text and CDATA come as one event, so each text run is read in one piece.
		factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
	}

	/**
	 * Element and attribute names are looked up in the two enum classes; names that neither
	 * knows are skipped by the reader.
	 */
	public XmlElementReader createXMLReader(XmlNamespaces namespaces, Class elementNames, Class attributeNames, InputStream in) throws XmlParseException
	{
		try
		{
			XMLStreamReader stream = factory.createXMLStreamReader(in);
			// The Cursor steps to the root start tag, whose text, markup and attributes can then
			// be read.
			return new XmlElementReader(new XmlElementReader.Cursor(stream), namespaces, elementNames, attributeNames);
		}
		catch (XMLStreamException e)
		{
			throw new XmlParseException(e.getMessage(), e);
		}
	}
}
