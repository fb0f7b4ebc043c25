/*
 * Escapes the five XML special characters into entity references and copies every other character
 * unchanged, so the result fits element text and quoted attributes.
 */
package R;

/**
 * Escapes text for XML content and attribute values.
 */
public class XmlEncoder
{
	public static String encodeXML(String text)
	{
		StringBuilder sb = new StringBuilder(text.length());
		// A single pass, so the & of an appended entity is never escaped again.
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
