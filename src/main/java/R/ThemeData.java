package R;

import java.awt.Color;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The colour scheme of a workbook theme. Styles refer to it by index: 0 lt1, 1 dk1, 2 lt2,
 * 3 dk2, 4 to 9 accent1 to accent6, 10 hlink, 11 folHlink. Until a theme is loaded these are
 * the colours of the default Office theme.
 */
public class ThemeData
{
	private static final String[] SCHEME_NAMES = {
		"lt1", "dk1", "lt2", "dk2", "accent1", "accent2", "accent3", "accent4", "accent5", "accent6", "hlink", "folHlink"
	};

	/**
	 * These follow the order of SCHEME_NAMES, and load replaces colors[i] with SCHEME_NAMES[i].
	 * Each instance has its own array.
	 */
	private final Color[] colors = {
		new Color(0xFFFFFF), new Color(0x000000), new Color(0xEEECE1), new Color(0x1F497D),
		new Color(0x4F81BD), new Color(0xC0504D), new Color(0x9BBB59), new Color(0x8064A2),
		new Color(0x4BACC6), new Color(0xF79646), new Color(0x0000FF), new Color(0x800080)
	};

	public Color getThemeColor(int index)
	{
		// index must be 0 to 11, or the array access throws.
		return colors[index];
	}

	/**
	 * Reads a:themeElements/a:clrScheme of a theme part parsed without namespaces; a scheme
	 * colour is an a:srgbClr, or an a:sysClr with its lastClr.
	 */
	public void load(Element theme)
	{
		// child returns null for a null parent, so a theme with no themeElements keeps every
		// colour.
		Element scheme = child(child(theme, "themeElements"), "clrScheme");
		if (scheme == null)
		{
			return;
		}
		for (int i = 0; i < SCHEME_NAMES.length; i++)
		{
			Element entry = child(scheme, SCHEME_NAMES[i]);
			// A scheme entry that is missing keeps its earlier colour.
			if (entry == null)
			{
				continue;
			}
			Element srgb = child(entry, "srgbClr");
			Element sys = child(entry, "sysClr");
			// srgbClr wins when both are present.
			if (srgb != null && srgb.hasAttribute("val"))
			{
				// val is hex RRGGBB: "4F81BD" gives 0x4F81BD. Text that is not hex throws, and
				// colours already read stay replaced.
				colors[i] = new Color(Integer.parseInt(srgb.getAttribute("val"), 16));
			}
			else if (sys != null && sys.hasAttribute("lastClr"))
			{
				colors[i] = new Color(Integer.parseInt(sys.getAttribute("lastClr"), 16));
			}
		}
	}

	/**
	 * The first child element with this local name, whatever its prefix.
	 */
	private static Element child(Element parent, String localName)
	{
		if (parent == null)
		{
			return null;
		}
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				String name = node.getNodeName();
				// With no prefix indexOf is -1 and the whole name is compared: "a:srgbClr" gives
				// "srgbClr", "clrScheme" stays as is.
				if (name.substring(name.indexOf(':') + 1).equals(localName))
				{
					return (Element) node;
				}
			}
		}
		return null;
	}
}
