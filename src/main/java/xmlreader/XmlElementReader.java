package xmlreader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A forward-only reader over the elements of one part, with element and attribute names taken
 * from two enums. childElements() walks the children of the current element, and each child it
 * hands out becomes the current element; leaving a loop early skips the rest of that element,
 * and names the enums do not know are skipped with everything inside them. While attributes()
 * is walked, getText() is the value of the attribute at hand, otherwise the text of the current
 * element.
 */
public class XmlElementReader
{
	private static final String RELATIONSHIPS_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";

	private final Cursor cursor;
	private final XmlNamespaces namespaces;
	private final Map<String, Enum> elementNames;
	private final Map<String, Enum> attributeNames;

	/**
	 * The constant names of both enums are the lookup keys, so a constant must be spelled as
	 * XmlNamespaces.getName gives the name, as r_id.
	 */
	XmlElementReader(Cursor cursor, XmlNamespaces namespaces, Class elementEnum, Class attributeEnum)
	{
		this.cursor = cursor;
		this.namespaces = namespaces;
		this.elementNames = names(elementEnum);
		this.attributeNames = names(attributeEnum);
	}

	/**
	 * enumClass must be an enum class: for any other class getEnumConstants gives null and the
	 * loop throws NullPointerException.
	 */
	private static Map<String, Enum> names(Class enumClass)
	{
		Map<String, Enum> names = new HashMap<String, Enum>();
		for (Object constant : enumClass.getEnumConstants())
		{
			names.put(((Enum) constant).name(), (Enum) constant);
		}
		return names;
	}

	/**
	 * A reader at the same place in the same part that names elements and attributes by other
	 * enums; null namespaces keeps those of this reader.
	 */
	public XmlElementReader getSubReader(XmlNamespaces namespaces, Class elementEnum, Class attributeEnum)
	{
		// The cursor is shared, so stepping either reader moves the other too.
		return new XmlElementReader(cursor, namespaces != null ? namespaces : this.namespaces, elementEnum, attributeEnum);
	}

	public Iterable childElements()
	{
		return childElements(null);
	}

	/**
	 * Only the children of that name; null gives every known child.
	 */
	public Iterable childElements(final Enum name)
	{
		// The parent is fixed when the Iterable is made; an iterator made after the parent has
		// closed yields nothing.
		final Element parent = cursor.current;
		return new Iterable()
		{
			public Iterator iterator()
			{
				return new Children(parent, name);
			}
		};
	}

	public Iterable attributes()
	{
		return attributes(null);
	}

	/**
	 * Only the attribute of that name, if the current element has it; null gives every known
	 * attribute.
	 */
	public Iterable attributes(final Enum name)
	{
		// Attributes were copied at the start tag, so they can still be walked after the children
		// were read.
		final Element element = cursor.current;
		return new Iterable()
		{
			public Iterator iterator()
			{
				return new Attributes(element, name);
			}
		};
	}

	/**
	 * The value of the attribute being walked, or else the text of the current element, which is
	 * then read to its end.
	 */
	public String getText() throws XmlParseException
	{
		// Set only from an attribute walk's next() until the walk runs out or the cursor steps.
		if (cursor.attributeValue != null)
		{
			return cursor.attributeValue;
		}
		Element element = cursor.current;
		if (element.text == null)
		{
			// Text is readable only while the stream stands on the start tag. Once read it is
			// kept, so later calls return it.
			if (cursor.atStart != element)
			{
				throw new XmlParseException("The text of " + element.localName + " has been passed over");
			}
			try
			{
				// readText gathers nested text as well: <a>x<b>y</b>z</a> gives xyz. The element
				// is closed afterwards, so a childElements loop over it yields nothing.
				element.text = cursor.readText(element);
			}
			catch (XMLStreamException e)
			{
				throw new XmlParseException(e.getMessage(), e);
			}
		}
		return element.text;
	}

	public int getInt() throws XmlParseException
	{
		String text = getText();
		try
		{
			// Surrounding whitespace is allowed: " 42 " gives 42.
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			throw new XmlParseException("Not an integer: " + text, e);
		}
	}

	public double getDouble() throws XmlParseException
	{
		String text = getText();
		try
		{
			return Double.parseDouble(text.trim());
		}
		catch (NumberFormatException e)
		{
			throw new XmlParseException("Not a number: " + text, e);
		}
	}

	/**
	 * An xsd:boolean: 1 or true, 0 or false.
	 */
	public boolean getBoolean() throws XmlParseException
	{
		String text = getText().trim();
		// Only these four spellings are accepted; TRUE or yes throw.
		if (text.equals("1") || text.equals("true"))
		{
			return true;
		}
		if (text.equals("0") || text.equals("false"))
		{
			return false;
		}
		throw new XmlParseException("Not a boolean: " + text);
	}

	/**
	 * Reads the current element to its end and gives it back as markup, with the prefixes and
	 * namespace declarations it was written with; every r:id met on the way is put into
	 * relationIds, mapped to the local name of its element. The loop that handed out the element
	 * goes on after it.
	 */
	public String getElementText(Iterator iterator, HashMap<String, String> relationIds) throws XmlParseException
	{
		Element element = cursor.current;
		// A start tag that has been stepped past cannot be rebuilt.
		if (cursor.atStart != element)
		{
			throw new XmlParseException("The markup of " + element.localName + " has been passed over");
		}
		StringBuilder markup = new StringBuilder();
		XMLStreamReader stream = cursor.stream;
		try
		{
			writeStart(markup, relationIds);
			// cursor.next marks this element closed on its own end tag, after which the switch
			// still writes that tag.
			while (!element.closed)
			{
				switch (cursor.next())
				{
					case XMLStreamConstants.START_ELEMENT:
						writeStart(markup, relationIds);
						break;
					case XMLStreamConstants.END_ELEMENT:
						markup.append("</").append(qualifiedName(stream.getPrefix(), stream.getLocalName())).append('>');
						break;
					// Comments and processing instructions are left out of the markup.
					case XMLStreamConstants.CHARACTERS:
					case XMLStreamConstants.CDATA:
					case XMLStreamConstants.SPACE:
						escape(markup, stream.getText());
						break;
				}
			}
		}
		catch (XMLStreamException e)
		{
			throw new XmlParseException(e.getMessage(), e);
		}
		return markup.toString();
	}

	private void writeStart(StringBuilder markup, HashMap<String, String> relationIds)
	{
		XMLStreamReader stream = cursor.stream;
		markup.append('<').append(qualifiedName(stream.getPrefix(), stream.getLocalName()));
		// Only the declarations made on this tag itself are written.
		for (int i = 0; i < stream.getNamespaceCount(); i++)
		{
			String prefix = stream.getNamespacePrefix(i);
			markup.append(prefix == null || prefix.length() == 0 ? " xmlns" : " xmlns:" + prefix).append("=\"");
			escape(markup, stream.getNamespaceURI(i));
			markup.append('"');
		}
		for (int i = 0; i < stream.getAttributeCount(); i++)
		{
			markup.append(' ').append(qualifiedName(stream.getAttributePrefix(i), stream.getAttributeLocalName(i))).append("=\"");
			escape(markup, stream.getAttributeValue(i));
			markup.append('"');
			// A repeated r:id value keeps the element name of its last occurrence.
			if (RELATIONSHIPS_NS.equals(stream.getAttributeNamespace(i)) && stream.getAttributeLocalName(i).equals("id"))
			{
				relationIds.put(stream.getAttributeValue(i), stream.getLocalName());
			}
		}
		markup.append('>');
	}

	private static String qualifiedName(String prefix, String localName)
	{
		return prefix == null || prefix.length() == 0 ? localName : prefix + ":" + localName;
	}

	/**
	 * Apostrophes are not escaped; every value is written inside double quotes.
	 */
	private static void escape(StringBuilder markup, String text)
	{
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '<': markup.append("&lt;"); break;
				case '>': markup.append("&gt;"); break;
				case '&': markup.append("&amp;"); break;
				case '"': markup.append("&quot;"); break;
				default: markup.append(c);
			}
		}
	}

	/**
	 * An element that was handed out, with its attributes as they stood at its start tag.
	 */
	static final class Element
	{
		final int level;
		final String localName;
		final String[] attributeNamespaces;
		final String[] attributeNames;
		final String[] attributeValues;
		/** Set once the end tag has been read. */
		boolean closed;
		/** Set once the text has been read. */
		String text;

		/**
		 * Copies the attributes now, while the stream stands on the start tag.
		 */
		Element(XMLStreamReader stream, int level)
		{
			this.level = level;
			localName = stream.getLocalName();
			int count = stream.getAttributeCount();
			attributeNamespaces = new String[count];
			attributeNames = new String[count];
			attributeValues = new String[count];
			for (int i = 0; i < count; i++)
			{
				attributeNamespaces[i] = stream.getAttributeNamespace(i);
				attributeNames[i] = stream.getAttributeLocalName(i);
				attributeValues[i] = stream.getAttributeValue(i);
			}
		}
	}

	/**
	 * The place in the part, shared by a reader and its sub-readers.
	 */
	static final class Cursor
	{
		final XMLStreamReader stream;
		/** Elements open at the place, outermost first; null for those never handed out. */
		private final ArrayList<Element> open = new ArrayList<Element>();
		/** Number of open elements. */
		int level;
		Element current;
		/** The element whose start tag the stream stands on, if it was handed out. */
		Element atStart;
		/** The value of the attribute being walked, or null. */
		String attributeValue;

		Cursor(XMLStreamReader stream) throws XMLStreamException
		{
			this.stream = stream;
			while (stream.next() != XMLStreamConstants.START_ELEMENT)
			{
			}
			level = 1;
			Element root = new Element(stream, 1);
			open.add(root);
			current = root;
			atStart = root;
		}

		int next() throws XMLStreamException
		{
			// Any step leaves the start tag, so text and markup can no longer be read, and ends
			// the value getText gives for an attribute.
			atStart = null;
			attributeValue = null;
			int event = stream.next();
			if (event == XMLStreamConstants.START_ELEMENT)
			{
				level++;
				// A placeholder keeps open as deep as level; a child never handed out is popped
				// without closing anything.
				open.add(null);
			}
			else if (event == XMLStreamConstants.END_ELEMENT)
			{
				level--;
				Element element = open.remove(open.size() - 1);
				if (element != null)
				{
					element.closed = true;
				}
			}
			return event;
		}

		void handOut(Element element)
		{
			// Replaces the placeholder pushed for this start tag, so the element is marked closed
			// at its end tag.
			open.set(open.size() - 1, element);
			current = element;
			atStart = element;
		}

		String readText(Element element) throws XMLStreamException
		{
			StringBuilder text = new StringBuilder();
			while (!element.closed)
			{
				int event = next();
				if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA || event == XMLStreamConstants.SPACE)
				{
					text.append(stream.getText());
				}
			}
			return text.toString();
		}
	}

	private final class Children implements Iterator
	{
		private final Element parent;
		private final Enum name;
		private Enum next;
		private boolean done;

		Children(Element parent, Enum name)
		{
			this.parent = parent;
			this.name = name;
		}

		public boolean hasNext()
		{
			if (next == null && !done)
			{
				try
				{
					done = !advance();
				}
				catch (XMLStreamException e)
				{
					// Iterator methods cannot throw checked exceptions, so stream errors arrive as
					// IllegalStateException.
					throw new IllegalStateException(e.getMessage(), e);
				}
			}
			return next != null;
		}

		private boolean advance() throws XMLStreamException
		{
			while (!parent.closed && cursor.stream.hasNext())
			{
				int event = cursor.next();
				// Only direct children count: under a parent at level 2 a child is at level 3;
				// everything deeper is passed over.
				if (event == XMLStreamConstants.START_ELEMENT && cursor.level == parent.level + 1)
				{
					XMLStreamReader stream = cursor.stream;
					String found = namespaces.getName(stream.getNamespaceURI(), stream.getLocalName());
					Enum element = found == null ? null : elementNames.get(found);
					if (element != null && (name == null || name == element))
					{
						cursor.handOut(new Element(stream, cursor.level));
						next = element;
						return true;
					}
				}
			}
			// Once the children are done the parent is current again for attributes() and kept
			// text.
			cursor.current = parent;
			return false;
		}

		public Object next()
		{
			if (!hasNext())
			{
				throw new NoSuchElementException();
			}
			Enum element = next;
			next = null;
			return element;
		}
	}

	private final class Attributes implements Iterator
	{
		private final Element element;
		private final Enum name;
		private int index;
		private Enum next;
		private String nextValue;

		Attributes(Element element, Enum name)
		{
			this.element = element;
			this.name = name;
		}

		public boolean hasNext()
		{
			while (next == null && index < element.attributeNames.length)
			{
				String found = namespaces.getName(element.attributeNamespaces[index], element.attributeNames[index]);
				Enum attribute = found == null ? null : attributeNames.get(found);
				if (attribute != null && (name == null || name == attribute))
				{
					next = attribute;
					nextValue = element.attributeValues[index];
				}
				index++;
			}
			if (next == null)
			{
				// Clearing lets getText fall back to the element's text once the walk is over.
				cursor.attributeValue = null;
				return false;
			}
			return true;
		}

		public Object next()
		{
			if (!hasNext())
			{
				throw new NoSuchElementException();
			}
			Enum attribute = next;
			next = null;
			// The value is published only when the attribute is handed out, not while hasNext
			// looks ahead.
			cursor.attributeValue = nextValue;
			return attribute;
		}
	}
}
